package it.norlarel.sdk.managers.impl;

import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;

/**
 * Done callback that carries two lists, a String array and the Deferred into a static handler.
 */
final class HintsFlatDoneCallback implements DoneCallback {
    private final List arg$1;
    /**
     * The array reference is shared, so element changes made elsewhere are seen here.
     */
    private final String[] arg$2;
    private final List arg$3;
    private final Deferred arg$4;

    private HintsFlatDoneCallback(List list, String[] values, List otherList, Deferred deferred) {
        this.arg$1 = list;
        this.arg$2 = values;
        this.arg$3 = otherList;
        this.arg$4 = deferred;
    }

    public static DoneCallback lambdaFactory$(List list, String[] values, List otherList, Deferred deferred) {
        return new HintsFlatDoneCallback(list, values, otherList, deferred);
    }

    @Override
    public void onDone(Object obj) {
        HintsTagSearchCallback._lambda$onSuccess$5(this.arg$1, this.arg$2, this.arg$3, this.arg$4, (List) obj);
    }
}
