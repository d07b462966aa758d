/*
 * Wraps a caller's TFCallback so that an operation with no result can report a Boolean. Each
 * callback call is built as a join point and passed to TFTraceAOP once the call ends, and any
 * throwable from the call or the trace goes back to the caller unchanged.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.aspect.TFTraceAOP;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Turns a Void result into a Boolean for the caller: success reports true and a failure hands on
 * its error. A null callback makes either one a no-op.
 */
class TFUserManagerImpl$1 implements TFCallback<Void> {
    /**
     * Both static parts are set once by ajc$preClinit in the static initializer, before any
     * instance method can build a join point from them.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private static JoinPoint.StaticPart ajc$tjp_1 = null;
    final TFCallback val$callback;
    final TFUserManagerImpl this$0;

    static {
        ajc$preClinit();
    }

    TFUserManagerImpl$1(TFUserManagerImpl manager, TFCallback callback) {
        this.this$0 = manager;
        this.val$callback = callback;
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("TFUserManagerImpl.java", TFUserManagerImpl$1.class);
        ajc$tjp_0 = factory.makeSJP(JoinPoint.METHOD_CALL, factory.makeMethodSig("401", "onSuccess", "it.norlarel.sdk.model.network.TFCallback", "java.lang.Object", "arg0", "", "void"), 79);
        ajc$tjp_1 = factory.makeSJP(JoinPoint.METHOD_CALL, factory.makeMethodSig("401", "onFail", "it.norlarel.sdk.model.network.TFCallback", "it.norlarel.sdk.model.network.TFError", "arg0", "", "void"), 86);
    }

    @Override
    public void onSuccess(Void v) {
        try {
            if (this.val$callback != null) {
                TFCallback tFCallback = this.val$callback;
                // Boolean.valueOf(true) yields the shared Boolean.TRUE instance; the incoming Void
                // is not looked at.
                Boolean result = Boolean.valueOf(true);
                // The join point records this object, the target callback and the argument before
                // the call is made.
                JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, tFCallback, result);
                try {
                    tFCallback.onSuccess(result);
                } finally {
                    // Running in finally means the call is traced whether onSuccess returns or
                    // throws.
                    TFTraceAOP.aspectOf().traceResponseJoinPoint(joinPoint);
                }
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public void onFail(TFError tFError) {
        try {
            if (this.val$callback != null) {
                TFCallback tFCallback = this.val$callback;
                // The error is handed on as received, with no conversion.
                JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, tFCallback, tFError);
                try {
                    tFCallback.onFail(tFError);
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
