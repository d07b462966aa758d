package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' content-view event (not served).
 */
public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {

    public ContentViewEvent() {
        super("contentView");
    }

    public ContentViewEvent putContentId(String contentId) {
        // In this stub the content id is stored as a custom attribute, unlike Answers, which keeps
        // predefined attributes apart.
        return putCustomAttribute("contentId", contentId);
    }

    public ContentViewEvent putContentName(String contentName) {
        return putCustomAttribute("contentName", contentName);
    }
}
