package it.norlarel.sdk.aspect;

/**
 * Marks a manager method as traced. TFTraceAOP's execution pointcut matches every public
 * TF*Manager method, marked or not, so nothing reads this marker.
 */
public @interface TFTrace {
}
