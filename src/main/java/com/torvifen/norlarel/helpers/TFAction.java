/*
 * Callback with one method that receives a single value of type T.
 */
package com.torvifen.norlarel.helpers;

public interface TFAction<T>
{
    public void invoke(T arg);
}
