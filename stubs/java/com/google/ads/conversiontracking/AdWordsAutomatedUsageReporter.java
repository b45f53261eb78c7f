// Stand-in for the AdWords conversion tracking SDK (not served): the report is written to logcat.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsAutomatedUsageReporter {

    public static void enableAutomatedUsageReporting(Context context, String conversionId) {
        // Only logs here; the SDK turns on automatic usage pings.
        Log.d("AdWords", "automated usage reporting for " + conversionId);
    }
}
