/*
 * Registers an advertising identifier with the user service and reports the outcome to a
 * TFCallback. onComplete receives the identifier, sends a TFRegisterAdv request through the
 * manager's tfUserService, and attaches RegisterAdvDoneCallback and RegisterAdvFailCallback to its
 * promise; those call back into forwardSuccess or forwardFailure here. Both forward methods log,
 * notify the callback when it is non-null, and wrap that call in a join point handed to
 * TFTraceAOP. The static join-point parts are built once when the class initializes, before any
 * forward method can use them.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.aspect.TFTraceAOP;
import it.norlarel.sdk.model.network.TFCallException;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.user.TFRegisterAdv;
import it.norlarel.sdk.services.impl.RegisterAdvertisingService;
import it.norlarel.sdk.utils.TFLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class RegisterAdvListener implements RegisterAdvertisingService.RegisterAdvertisingCompletionListener {
    /**
     * Filled by initJoinPoints during class initialization and shared by every instance and by the
     * static forward methods.
     */
    private static JoinPoint.StaticPart onFailJoinPoint = null;
    private static JoinPoint.StaticPart onSuccessJoinPoint = null;
    final TFCallback callback;
    final TFUserManagerImpl manager;

    static {
        initJoinPoints();
    }

    RegisterAdvListener(TFUserManagerImpl manager, TFCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("TFUserManagerImpl.java", RegisterAdvListener.class);
        onFailJoinPoint = factory.makeSJP(JoinPoint.METHOD_CALL, factory.makeMethodSig("401", "onFail", "it.norlarel.sdk.model.network.TFCallback", "it.norlarel.sdk.model.network.TFError", "arg0", "", "void"), 470);
        onSuccessJoinPoint = factory.makeSJP(JoinPoint.METHOD_CALL, factory.makeMethodSig("401", "onSuccess", "it.norlarel.sdk.model.network.TFCallback", "java.lang.Object", "arg0", "", "void"), 465);
    }

    @Override
    public void onComplete(String str) {
        // A null identifier becomes an empty string so the request object is never built with
        // null.
        String advertisingId = str == null ? "" : str;
        this.manager.tfUserService.registerAdv(new TFRegisterAdv(advertisingId, "GAID", "Android")).promise().done(RegisterAdvDoneCallback.create(this.callback)).fail(RegisterAdvFailCallback.create(this.callback));
    }

    static void forwardSuccess(TFCallback callback, Void v) {
        try {
            TFLogger.d(TFUserManagerImpl.TAG, "registerAdv success");
            if (callback != null) {
                // The join point has no this object because the method is static; the trace call
                // in finally runs even if onSuccess throws.
                JoinPoint joinPoint = Factory.makeJP(onSuccessJoinPoint, null, callback, v);
                try {
                    callback.onSuccess(v);
                } finally {
                    TFTraceAOP.aspectOf().traceResponseJoinPoint(joinPoint);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static void forwardFailure(TFCallback callback, TFCallException th) {
        try {
            TFLogger.e(TFUserManagerImpl.TAG, "registerAdv failed", th);
            if (callback != null) {
                // The callback receives a TFError built from the exception, not the exception
                // itself.
                TFError fromThrowable = TFError.fromThrowable(th);
                JoinPoint joinPoint = Factory.makeJP(onFailJoinPoint, null, callback, fromThrowable);
                try {
                    callback.onFail(fromThrowable);
                } finally {
                    TFTraceAOP.aspectOf().traceResponseJoinPoint(joinPoint);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
