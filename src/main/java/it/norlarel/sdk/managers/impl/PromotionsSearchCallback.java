/*
 * Filters a promotion search result to the promotions that pass containsTag for the requested tags
 * and forwards them to the wrapped callback. Each forwarded onSuccess or onFail call is traced
 * through TFTraceAOP. The static join-point descriptors are built once when the class loads. Each
 * response builds a JoinPoint from them, and the trace runs in a finally block after the callback
 * returns or throws. With a null callback, nothing is forwarded or traced, and a failure is only
 * logged.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import it.norlarel.sdk.aspect.TFTraceAOP;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.shopwindow.TFPromotion;
import it.norlarel.sdk.utils.TFLogger;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class PromotionsSearchCallback implements TFCallback<List<TFPromotion>> {
    final TFShopWindowManagerImpl manager;
    final TFCallback callback;
    final List tags;

    /**
     * Describe the onSuccess and onFail calls on the wrapped callback; they are set once by the
     * static initializer and shared by all instances.
     */
    private static JoinPoint.StaticPart onSuccessJoinPoint;
    private static JoinPoint.StaticPart onFailJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("TFShopWindowManagerImpl.java", PromotionsSearchCallback.class);
        onSuccessJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("401", "onSuccess", "it.norlarel.sdk.model.network.TFCallback", "java.lang.Object", "arg0", "", "void"), 529);
        onFailJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("401", "onFail", "it.norlarel.sdk.model.network.TFCallback", "it.norlarel.sdk.model.network.TFError", "arg0", "", "void"), 537);
    }

    PromotionsSearchCallback(TFShopWindowManagerImpl manager, TFCallback callback, List tags) {
        this.manager = manager;
        this.callback = callback;
        this.tags = tags;
    }

    @Override
    public void onSuccess(List<TFPromotion> list) {
        // Without a callback the filtering is skipped too, since nothing would receive the result.
        if (this.callback != null) {
            TFCallback callback = this.callback;
            // The filtered list is typed as Object so it can pass unchanged to the raw TFCallback
            // and to the join point.
            Object matching = Stream.of(list).filter(PromotionsSearchTagPredicate.create(this.tags)).collect(Collectors.toList());
            JoinPoint point = Factory.makeJP(onSuccessJoinPoint, this, callback, matching);
            try {
                callback.onSuccess(matching);
            } finally {
                // Tracing runs even if the callback throws. Anything the tracer throws is rethrown
                // unchecked and would replace an exception already raised by the callback.
                try { TFTraceAOP.aspectOf().traceResponseJoinPoint(point); } catch (Throwable thrown) { throw rethrow(thrown); }
            }
        }
    }

    static boolean hasAnyTag(List tags, TFPromotion promotion) {
        return promotion.containsTag(tags);
    }

    @Override
    public void onFail(TFError error) {
        // The failure is logged even when there is no callback to notify.
        TFLogger.e(TFShopWindowManagerImpl.TAG, "searchForTags failed", null);
        if (this.callback != null) {
            TFCallback callback = this.callback;
            JoinPoint point = Factory.makeJP(onFailJoinPoint, this, callback, error);
            try {
                callback.onFail(error);
            } finally {
                try { TFTraceAOP.aspectOf().traceResponseJoinPoint(point); } catch (Throwable thrown) { throw rethrow(thrown); }
            }
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable propagates unchanged. The
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
