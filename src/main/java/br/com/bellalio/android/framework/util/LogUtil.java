/*
 * Wraps android.util.Log behind constant flags. The debug overloads log only when DETAILED_LOG is
 * set, and the error overloads only when ERROR is set, so with both false every call does nothing.
 * logIntent prints an intent's fields and extras through debug. It therefore needs both the
 * platform's loggable check and DETAILED_LOG to produce output.
 */
package br.com.bellalio.android.framework.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class LogUtil {

    public final static boolean DEBUG = false;

    // LogS
    private static final boolean DETAILED_LOG = false;

    private static final boolean ERROR = false;

    public static final String LOG_KEY_REQUESTS_AND_RESPONSES = "LOG_REQUESTS_AND_RESPONSES";
    public static final String LOG_KEY_CACHE_LAYER = "LOG_CACHE_LAYER";
    public static final String LOG_KEY_COOKIES = "LOG_COOKIES";

    /**
     * Application context given by the app at start-up; only stored.
     */
    private static Context sContext;

    public static void setContext(Context context) {
	// Keeping the application context instead of the given one stops this static field from
	// holding on to an Activity after that Activity is gone.
	sContext = context.getApplicationContext();
    }

    public static void debug(String tag, String message) {
	if (DETAILED_LOG) {
	    Log.d(tag, message);
	}
    }

    public static void debug(String tag, String message, String moreDetails) {
	if (DETAILED_LOG) {
	    Log.d(tag, message + "\n" + moreDetails);
	}
    }

    public static void debug(String tag, String message, Throwable throwable) {
	if (DETAILED_LOG) {
	    Log.d(tag, message, throwable);
	}
    }
    
    public static void error(String tag, String message) {
	if (ERROR) {
	    Log.e(tag, message);
	}
    }

    public static void error(String tag, String message, String moreDetails) {
	if (ERROR) {
	    Log.e(tag, message + "\n" + moreDetails);
	}
    }

    public static void error(String tag, String message, Throwable throwable) {
	if (ERROR) {
	    Log.e(tag, message, throwable);
	}
    }

    public static void logIntent(String TAG, Intent intent) {
	// The platform check comes first, so the intent is not read at all unless DEBUG level is
	// enabled for this tag.
	if (Log.isLoggable(TAG, Log.DEBUG)) {
		//
		// Intent details
		//
		LogUtil.debug(TAG, "intent.getAction():" + intent.getAction());
		LogUtil.debug(TAG, "intent.getData():" + intent.getData());
		LogUtil.debug(TAG, "intent.getDataString():" + intent.getDataString());
		LogUtil.debug(TAG, "intent.getScheme():" + intent.getScheme());
		LogUtil.debug(TAG, "intent.getType():" + intent.getType());

		//
		// Intent Extras
		//
		Bundle extras = intent.getExtras();
		if (extras != null && !extras.isEmpty()) {
		    for (String key : extras.keySet()) {
			// Each extra is printed through string concatenation, so a null value shows as "null".
			LogUtil.debug(TAG, "EXTRA: {" + key + "::" + extras.get(key) + "}");
		    }
		} else {
		    LogUtil.debug(TAG, "NO EXTRAS");
		}
	}
    }
}
