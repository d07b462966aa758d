/*
 * Request modes, listed without any behaviour attached in this enum.
 */
package it.norlarel.sdk.model.common;

public enum ServiceRequestMode {
    Normal,
    FetchNewDataOrCache,
    FetchNewData
}
