/*
 * Checks that Google Play Services is available and keeps a push registration id in the app's
 * private SharedPreferences, stamped with the app's versionCode. storeRegistrationId writes the id
 * and the current version together. getRegistrationId and getMsisdn return their value only while
 * the stored version equals the running versionCode, and return "" otherwise. After an app update,
 * the saved values therefore read as absent until they are stored again.
 */
package br.com.m4u.recarga.vivo.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PushHelper {

    private static final String TAG = "PushHelper";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_MSISDN = "msisdn";

    /**
     * Returns true only on SUCCESS. A user-recoverable error shows Play Services' error dialog,
     * whose result comes back to the activity's onActivityResult with request code 9000; an
     * unrecoverable one is only logged. Both error cases return false.
     */
    public static boolean checkPlayServices(Activity activity) {
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(
                    resultCode,
                    activity,
                    PLAY_SERVICES_RESOLUTION_REQUEST
                ).show();
            } else {
                Crashlytics.log(Log.WARN, TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        final String registrationId = prefs.getString(PROPERTY_REG_ID, "");

        if (registrationId.isEmpty()) {
        	Crashlytics.log(Log.INFO, TAG, "Registration not found.");
            return "";
        }

        // The Integer.MIN_VALUE default makes a missing version stamp count as a mismatch, so an
        // id saved without its version is not returned.
        final int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        final int currentVersion = getAppVersion(context);

        if (registeredVersion != currentVersion) {
        	Crashlytics.log(Log.INFO, TAG, "App version changed.");
            return "";
        }

        return registrationId;
    }

    public static String getMsisdn(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        final String msisdn = prefs.getString(PROPERTY_MSISDN, "");

        if (msisdn.isEmpty()) {
            Crashlytics.log(Log.INFO, TAG, "Registration not found.");
            return "";
        }

        // The msisdn shares the single version stamp written by storeRegistrationId, so storing a
        // new id also makes an older saved msisdn valid again.
        final int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        final int currentVersion = getAppVersion(context);

        if (registeredVersion != currentVersion) {
            Crashlytics.log(Log.INFO, TAG, "App version changed.");
            return "";
        }

        return msisdn;
    }

    /**
     * Every read and write here goes to one preferences file named after the package, opened in
     * MODE_PRIVATE.
     */
    private static SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception is rethrown unchecked, so it escapes every caller here,
            // including storeRegistrationId.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        final int appVersion = getAppVersion(context);

        Crashlytics.log(Log.INFO,TAG, "Saving regId on app version " + appVersion);

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getRegistrationId already sees the new id.
        editor.apply();
    }

}
