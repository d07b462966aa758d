package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' sign-up event (not served).
 */
public class SignUpEvent extends AnswersEvent<SignUpEvent> {

    public SignUpEvent() {
        super("signUp");
    }

    public SignUpEvent putMethod(String method) {
        // Here too the value lands among custom attributes, unlike Answers' separate predefined
        // ones.
        return putCustomAttribute("method", method);
    }

    public SignUpEvent putSuccess(boolean success) {
        return putCustomAttribute("success", String.valueOf(success));
    }
}
