/*
 * Groups disposables so that one dispose call tears all of them down, and is safe to call from
 * several threads. Adding the same instance twice keeps one entry, so it is disposed once per
 * round. After dispose the list is empty and can be refilled.
 */
package it.norlarel.sdk.internal.commons;

import java.util.ArrayList;
import java.util.List;

public class CollectionDisposable implements Disposable {

    private List<Disposable> disposables = new ArrayList<>();

    public void add(Disposable disposable) {
        synchronized (disposables) {
            if (!disposables.contains(disposable))
                disposables.add(disposable);
        }
    }

    @Override
    public void dispose() {
        // Children are copied and cleared under the lock but disposed outside it, so a child's
        // dispose can call add without deadlocking.
        List<Disposable> copy = new ArrayList<>();
        synchronized (disposables) {
            copy.addAll(disposables);
            disposables.clear();
        }
        for (Disposable disposable : copy) {
            disposable.dispose();
        }
    }

}
