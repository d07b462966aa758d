package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the base of Answers' events (not served): a name and its attributes, in the order
 * put.
 */
public abstract class AnswersEvent<T extends AnswersEvent<T>> {

    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    AnswersEvent(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return (T) this;
    }

    @Override
    public String toString() {
        return name + attributes;
    }
}
