/*
 * Changes a user's privacy and collection flags by taking the current TFUser and sending the whole
 * profile back. It is created with the four flags and the caller's callback; when the TFUser
 * arrives, onSuccess copies its fields into a TFUpdateUser with the flags in their places and
 * calls the manager's updateUser with a TFUserManagerImpl$6$1, which reports the result to the
 * same callback. A failed lookup is logged and its error handed on, wrapped in a traced join
 * point.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.aspect.TFTraceAOP;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.user.TFUpdateUser;
import it.norlarel.sdk.model.user.TFUser;
import it.norlarel.sdk.utils.TFLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class TFUserManagerImpl$6 implements TFCallback<TFUser> {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final boolean val$checkCollection;
    final boolean val$checkPrivacy1;
    final boolean val$checkPrivacy2;
    final boolean val$checkPrivacy3;
    final TFCallback val$callback;
    final TFUserManagerImpl this$0;

    static {
        ajc$preClinit();
    }

    /**
     * Call sites must pass privacy flags 1 to 3, then the collection flag, then the callback.
     */
    TFUserManagerImpl$6(TFUserManagerImpl manager, boolean checkPrivacy1, boolean checkPrivacy2, boolean checkPrivacy3, boolean checkCollection, TFCallback callback) {
        this.this$0 = manager;
        this.val$checkPrivacy1 = checkPrivacy1;
        this.val$checkPrivacy2 = checkPrivacy2;
        this.val$checkPrivacy3 = checkPrivacy3;
        this.val$checkCollection = checkCollection;
        this.val$callback = callback;
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("TFUserManagerImpl.java", TFUserManagerImpl$6.class);
        ajc$tjp_0 = factory.makeSJP(JoinPoint.METHOD_CALL, factory.makeMethodSig("401", "onFail", "it.norlarel.sdk.model.network.TFCallback", "it.norlarel.sdk.model.network.TFError", "arg0", "", "void"), 356);
    }

    // Resends the current user data with the new privacy and collection flags.
    @Override
    public void onSuccess(TFUser user) {
        // The user must be non-null, since its getters are called directly; every other field is
        // copied as received, so only the four flags differ from the fetched data.
        TFUpdateUser updateUser = new TFUpdateUser(user.getFirstName(), user.getLastName(),
                user.getUserDescription(), user.getUsername(), user.getFiscalCode(), Boolean.valueOf(this.val$checkPrivacy1),
                Boolean.valueOf(this.val$checkPrivacy2), Boolean.valueOf(this.val$checkPrivacy3), user.getGender(),
                user.getProvince(), Boolean.valueOf(this.val$checkCollection), user.getDocumentNumber(),
                user.getDocumentType(), user.getCity(), user.getAddress(), user.getBirthDate());
        // The update runs only after a successful lookup; its outcome reaches the caller through
        // TFUserManagerImpl$6$1.
        this.this$0.updateUser(updateUser, new TFUserManagerImpl$6$1(this));
    }

    @Override
    public void onFail(TFError tFError) {
        try {
            TFLogger.e(TFUserManagerImpl.TAG, "getUser failed", null);
            if (this.val$callback != null) {
                TFCallback tFCallback = this.val$callback;
                JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, tFCallback, tFError);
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
