package it.norlarel.sdk.aspect;

import it.norlarel.sdk.utils.TFLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * Aspect responsible for tracing requests from the managers and the callback of this request.
 */
@Aspect
public class TFTraceAOP {

    /**
     * Replaces the value of any blacklisted parameter, so the log shows that the argument was
     * passed but not its content.
     */
    private static final String OBFUSCATED_VALUE = "********";

    private static final String POINTCUT_TFM_METHOD_EXEC = "execution(public * it.norlarel.sdk.managers.TF*Manager.*(..))";
    private static final String POINTCUT_TFM_METHOD_CALLBACK = "call(public * it.norlarel.sdk.model.network.TFCallback.*(..))";

    public static TFTraceAOP instance = null;
    /**
     * Entries must be lowercase, because names are lowercased before lookup; this way
     * "newPassword" matches "newpassword".
     */
    private static List<String> paramNameBlacklist = new ArrayList<>(Arrays.asList("token", "password", "newpassword", "oldpassword"));
    private static Throwable initFailureCause;

    static {
        // A failure while creating the instance is stored instead of thrown, and aspectOf reports
        // it later as the cause.
        try {
            createInstance();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }

    @SuppressWarnings("unused")
    private static void createInstance() {
        TFTraceAOP aspectInstance = new TFTraceAOP();
        instance = aspectInstance;
    }

    /**
     * Method used to get the instance of the TFTraceAOP object
     *
     * @return TFTraceAOP aspect
     */
    public static TFTraceAOP aspectOf() {
        // Null only when createInstance failed, so callers get NoAspectBoundException carrying
        // initFailureCause.
        if (instance == null) {
            throw new NoAspectBoundException("it.norlarel.sdk.aspect.TFTraceAOP", initFailureCause);
        }
        return instance;
    }

    /**
     * Method used to check if the TFTraceAOP instance exists
     *
     * @return boolean
     */
    public static boolean hasAspect() {
        return instance != null;
    }

    /**
     * Markers for traced manager methods (receipt and utility managers). As with TFTrace, the
     * execution pointcut below matches those methods marked or not, so nothing reads them.
     */
    public @interface Trace {
    }

    public @interface TFTrace {
    }


    /**
     * Pointcut to manage TF*Manager methods, defining the scope of the aspect and the
     * advice to be called before, after, or around this pointcut
     */
    @Pointcut(POINTCUT_TFM_METHOD_EXEC)
    public void managerMethodExecution() {
    }

    /**
     * Trace operation before execution
     *
     * @param joinPoint the intercepted manager method execution
     * @throws Throwable
     */
    @Before("managerMethodExecution()")
    public void traceRequestJoinPoint(JoinPoint joinPoint) throws Throwable {
        // The cast holds because the execution pointcut matches only methods.
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();

        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = "EXEC " + methodSignature.getName();
        String signature = "\nsignature: " + methodSignature.toString();
        String parameters = getParametersForLogger(methodSignature.getParameterNames(), joinPoint.getArgs());

        TFLogger.i(className, methodName + signature + parameters);
    }

    /**
     * Pointcut to manage TF*Manager callbacks, defining the scope of the aspect and the
     * advice to be called before, after, or around this pointcut
     */
    @Pointcut(POINTCUT_TFM_METHOD_CALLBACK)
    public void managerMethodCallback() {
    }

    /**
     * Trace operation after execution
     *
     * @param joinPoint the intercepted callback call
     * @throws Throwable
     */
    @SuppressWarnings("unused")
    @After("managerMethodCallback()")
    public void traceResponseJoinPoint(JoinPoint joinPoint) throws Throwable {
        // After advice runs whether the callback returns or throws. Because the pointcut uses
        // call, it is woven in at each call site of TFCallback.
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();

        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = "RESPONSE " + methodSignature.getName();
        String parameters = getParametersForLogger(methodSignature.getParameterNames(), joinPoint.getArgs());

        TFLogger.i(className, methodName + parameters);
    }

    /**
     * Creation of the parameters string
     *
     * @param paramNames names of the method parameters
     * @param values     values passed to the method
     * @return string
     */
    private String getParametersForLogger(String[] paramNames, Object[] values) {
        StringBuilder builder = new StringBuilder();
        try {
            // Names [user, password] with values [bob, x] give "\nARGS {user: bob, password:
            // ********}". A method with no parameters gives an empty string.
            if (paramNames.length > 0) {
                builder.append("\nARGS {");

                // A null value prints as "null".
                builder.append(paramNames[0] + ": " + getLoggableParameter(paramNames[0], values[0]));

                for (int i = 1; i < paramNames.length; ++i) {
                    builder.append(", " + paramNames[i] + ": " + getLoggableParameter(paramNames[i], values[i]));
                }
                builder.append("}");
            }
        } catch (ArrayIndexOutOfBoundsException ignored) {
            /* fewer values than parameter names: keep what was built so far */
        }

        return builder.toString();
    }

    /**
     * Creation of loggable parameter
     *
     * @param paramName name of the parameter
     * @param value     value of the parameter
     * @return object
     */
    private Object getLoggableParameter(String paramName, Object value) {
        // Masking depends only on the name, compared case-insensitively; the value itself is never
        // inspected.
        if (paramNameBlacklist.contains(paramName.toLowerCase())) {
            value = OBFUSCATED_VALUE;
        } else if (value != null) {
            value = value.toString();
        }
        return value;
    }
}
