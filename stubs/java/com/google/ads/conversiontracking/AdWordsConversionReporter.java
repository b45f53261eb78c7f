// Stand-in for the AdWords conversion tracking SDK (not served): the conversion is written to logcat.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {

    public static void reportWithConversionId(Context context, String conversionId, String label,
                                              String value, boolean isRepeatable) {
        // Only logs; the SDK sends a conversion ping.
        Log.d("AdWords", "conversion " + conversionId + "/" + label + " value=" + value + " repeatable=" + isRepeatable);
    }
}
