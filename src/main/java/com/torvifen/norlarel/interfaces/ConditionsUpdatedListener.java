/*
 * Callback that reports the new checked state of the collection conditions.
 */
package com.torvifen.norlarel.interfaces;

public interface ConditionsUpdatedListener {
    void onUpdatedCheckCollectionConditions(boolean isChecked);
}
