// Stand-in for Crashlytics Answers' CustomEvent (not served).
package com.crashlytics.android.answers;

public class CustomEvent extends Answers.Event<CustomEvent> {

    public CustomEvent(String eventName) {
        put("event", eventName);
    }
}
