// Stand-in for Crashlytics Answers' LoginEvent (not served).
package com.crashlytics.android.answers;

public class LoginEvent extends Answers.Event<LoginEvent> {

    public LoginEvent putMethod(String method) {
        return put("method", method);
    }

    public LoginEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
