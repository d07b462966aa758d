/*
 * Kinds of change, named by constant only, with no data or behaviour attached.
 */
package it.norlarel.sdk.model.common;

public enum TFUpdateAction {
    ADD, REMOVE, REMOVE_SINGLE, UPDATE
}
