/*
 * Static wrappers that send usage, screen-view remarketing and recharge-conversion events to
 * Google AdWords conversion tracking, all under one conversion ID. The conversion label is used
 * only for the recharge conversion.
 */
package br.com.m4u.recarga.vivo.helper;

import android.content.Context;

import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;

import java.util.HashMap;
import java.util.Map;

public class AdwordsHelper {

    private final static String conversinID = "YOUR_CONVERSION_ID";
    private final static String identifier = "YOUR_CONVERSION_LABEL";

    /**
     * Turns on the library's automated usage reporting for the conversion ID; the library then
     * reports by itself.
     */
    public static void sendTrackingUsage(Context context) {
        //google adwords
        AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(context, conversinID);
    }

    public static void sendViewTracking(Context context, String label) {
        //google adwords remarketing
        Map<String, Object> parametersRemarketing = new HashMap<>();
        parametersRemarketing.put("screen_name", label);
        AdWordsRemarketingReporter.reportWithConversionId(context, conversinID, parametersRemarketing);
    }

    /**
     * Sends two events per call. First comes a conversion carrying the value, whose final true
     * marks it repeatable so each recharge counts. Then comes a remarketing hit tagged with
     * action_type recarga and the same value string.
     */
    public static void sendRechargeTracking(Context context, String value) {
        //google adwords
        AdWordsConversionReporter.reportWithConversionId(context, conversinID, identifier, value, true);

        //google adwords remarketing
        Map<String, Object> parametersRemarketing = new HashMap<>();
        parametersRemarketing.put("action_type", "recarga");
        parametersRemarketing.put("value", value);
        AdWordsRemarketingReporter.reportWithConversionId(context, conversinID, parametersRemarketing);
    }

}
