/*
 * Shared no-op disposable for callers that have nothing to release.
 */
package it.norlarel.sdk.internal.commons;

public class Disposables {
    public static final Disposable empty = new EmptyDisposable();

    private static class EmptyDisposable implements Disposable {

        @Override
        public void dispose() {
        }
    }
}
