/*
 * Holds at most one disposable. Pushing a new one disposes the one it replaces.
 */
package it.norlarel.sdk.internal.commons;

public class SingletonDisposable implements Disposable {

    private Disposable content;

    public SingletonDisposable() {
        this.content = null;
    }

    public SingletonDisposable(Disposable content) {
        this.content = content;
    }

    public void push(Disposable disposable) {
        Disposable old;
        // The swap is made under the lock, but the old value is disposed outside it, so a slow or
        // reentrant dispose cannot block other pushes.
        synchronized (this) {
            old = this.content;
            this.content = disposable;
        }
        if (old != null)
            old.dispose();
    }

    @Override
    public void dispose() {
        // Pushing null disposes the current content, and the holder can still take new pushes
        // afterwards.
        push(null);
    }

}
