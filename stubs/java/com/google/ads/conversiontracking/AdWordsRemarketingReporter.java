// Stand-in for the AdWords conversion tracking SDK (not served): the remarketing event is written to logcat.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AdWordsRemarketingReporter {

    public static void reportWithConversionId(Context context, String conversionId, Map<String, Object> params) {
        // Only logs; the SDK sends a remarketing ping.
        Log.d("AdWords", "remarketing " + conversionId + " " + params);
    }
}
