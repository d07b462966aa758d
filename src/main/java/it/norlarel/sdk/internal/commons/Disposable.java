/*
 * Anything holding a resource or subscription that can be released.
 */
package it.norlarel.sdk.internal.commons;

public interface Disposable {

    void dispose();

}
