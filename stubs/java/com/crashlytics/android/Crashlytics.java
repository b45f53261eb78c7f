// Stand-in for the Crashlytics SDK (not served): crash reports and breadcrumbs go to logcat.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        // Only written to logcat here; real Crashlytics records it as a non-fatal issue for
        // upload.
        Log.e(TAG, "logException", throwable);
    }
}
