// Stand-in for Google Analytics' Tracker (not served): hits are written to logcat.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";
    private final Map<String, String> params = new HashMap<>();

    public void set(String key, String value) {
        params.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(params);
        all.putAll(hit);
        // Only logs, where the real tracker queues the hit for dispatch.
        Log.d(TAG, "send " + all);
    }
}
