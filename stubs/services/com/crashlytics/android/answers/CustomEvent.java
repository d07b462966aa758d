package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' custom event (not served).
 */
public class CustomEvent extends AnswersEvent<CustomEvent> {

    public CustomEvent(String eventName) {
        super(eventName);
    }
}
