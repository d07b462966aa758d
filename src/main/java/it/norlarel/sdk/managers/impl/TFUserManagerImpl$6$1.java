/*
 * Completes a user update for TFUserManagerImpl$6, reaching the caller's callback through
 * this$1.val$callback. On success it clears the cached user info, wishlist and promotion entries
 * through TFCacheUtils and, once that clearing settles, reports success to the callback with the
 * Void it received. On failure it logs and hands the TFError on unchanged. Each callback call is
 * wrapped in a join point that TFTraceAOP traces in a finally block.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.aspect.TFTraceAOP;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.utils.TFCacheKeys;
import it.norlarel.sdk.utils.TFCacheUtils;
import it.norlarel.sdk.utils.TFLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.jdeferred.Promise;

class TFUserManagerImpl$6$1 implements TFCallback<Void> {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private static JoinPoint.StaticPart ajc$tjp_1 = null;
    /**
     * The enclosing callback; its val$callback is read at call time, so both paths notify the same
     * caller.
     */
    final TFUserManagerImpl$6 this$1;

    static {
        ajc$preClinit();
    }

    TFUserManagerImpl$6$1(TFUserManagerImpl$6 outer) {
        this.this$1 = outer;
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("TFUserManagerImpl.java", TFUserManagerImpl$6$1.class);
        ajc$tjp_0 = factory.makeSJP(JoinPoint.METHOD_CALL, factory.makeMethodSig("401", "onFail", "it.norlarel.sdk.model.network.TFCallback", "it.norlarel.sdk.model.network.TFError", "arg0", "", "void"), 346);
        ajc$tjp_1 = factory.makeSJP(JoinPoint.METHOD_CALL, factory.makeMethodSig("401", "onSuccess", "it.norlarel.sdk.model.network.TFCallback", "java.lang.Object", "arg0", "", "void"), 337);
    }

    @Override
    public void onSuccess(Void v) {
        // The success report waits for the clear promise to settle; if clearCache never settles,
        // the callback is never notified.
        TFCacheUtils.getInstance().clearCache(TFCacheKeys.USERINFO_GET.toString(), TFCacheKeys.WISHLIST_GET.toString(), TFCacheKeys.PROMOTION_FLAT.toString()).always(TFUserManagerImpl$6$1$$Lambda$1.lambdaFactory$(this.this$1.val$callback, v));
    }

    @Override
    public void onFail(TFError tFError) {
        try {
            TFLogger.e(TFUserManagerImpl.TAG, "update User failed", null);
            // A null callback still gets the failure logged but nothing else.
            if (this.this$1.val$callback != null) {
                TFCallback callback = this.this$1.val$callback;
                JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, callback, tFError);
                try {
                    callback.onFail(tFError);
                } finally {
                    TFTraceAOP.aspectOf().traceResponseJoinPoint(joinPoint);
                }
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Runs once the cache is cleared, whatever the outcome of the clearing.
    static void _lambda$onSuccess$0(TFCallback callback, Void v, Promise.State state, Boolean cleared, Throwable error) {
        try {
            if (callback != null) {
                // Static context, so the join point carries no this object; ajc$tjp_1 describes
                // the onSuccess call.
                JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, null, callback, v);
                try {
                    callback.onSuccess(v);
                } finally {
                    TFTraceAOP.aspectOf().traceResponseJoinPoint(joinPoint);
                }
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
