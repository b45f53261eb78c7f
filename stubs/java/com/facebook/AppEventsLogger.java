// Stand-in for the Facebook SDK 3.x AppEventsLogger (ad attribution, not used here): events are written to logcat.
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    /**
     * Only logged here; the Facebook SDK records and sends an app-activation event.
     */
    public static void activateApp(Context context, String applicationId) {
        Log.d(TAG, "activateApp " + applicationId);
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.d(TAG, "event " + eventName);
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.d(TAG, "purchase " + amount + " " + currency);
    }
}
