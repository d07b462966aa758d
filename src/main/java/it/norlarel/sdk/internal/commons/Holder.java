/*
 * Thread-safe single slot in which null means empty. setValue and clearValue report whether the
 * slot held a value before, so callers can tell a first set from a replacement.
 */
package it.norlarel.sdk.internal.commons;

public class Holder<T> {

    private T value;

    public synchronized boolean setValue(T value) {
        boolean hadValue = this.value != null;
        this.value = value;
        return hadValue;
    }

    public synchronized boolean clearValue() {
        boolean hadValue = this.value != null;
        this.value = null;
        return hadValue;
    }

    public synchronized T getValue() {
        return this.value;
    }

    public synchronized boolean hasValue() {
        return this.value != null;
    }

}
