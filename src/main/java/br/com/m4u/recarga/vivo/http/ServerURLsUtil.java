/*
 * Supplies endpoint URLs and request headers for the HTTP layer. Every URL is a path appended to a
 * base server chosen from string resources, and development builds can override that base from a
 * stored preference; card registration uses a second server of its own. getHeaders fills one
 * static header map with app version, channel, access token, device id, push registration id, a
 * device description and a Hashify value, then returns that same map, so all callers share it.
 */
package br.com.m4u.recarga.vivo.http;

import android.content.Context;
import android.os.Build;

import br.com.bemobi.device.api.DeviceInfo;
import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.helper.ConfigHelper;
import br.com.m4u.recarga.vivo.helper.PushHelper;
import br.com.m4u.sdk.android.security.hashify.helper.HashifyHelper;
import br.com.bellalio.android.framework.util.PackageUtils;
import br.com.bellalio.android.framework.util.PreferencesUtils;

import java.util.HashMap;

/**
 * Defines the server endpoints and the request headers
 */
public class ServerURLsUtil {


    /**
     * Inserted into the "/api/v2/vivo-app/..." paths; the home path is fixed at v4, and the device
     * and SMS service paths carry no version.
     */
    public static final String API_VERSION = "v2";

    //HEADERS
    public static final String HEADER_X_MIP_APP_VERSION = "X-MIP-APP-VERSION";
    public static final String HEADER_X_MIP_APP_VERSION_ID = HEADER_X_MIP_APP_VERSION + "-ID";
    public static final String HEADER_X_MIP_CHANNEL = "X-MIP-CHANNEL";
    public static final String HEADER_X_MIP_TOKEN = "X-MIP-ACCESS-TOKEN";
    public static final String HEADER_X_MIP_USER_TOKEN = "X-MIP-USER-TOKEN";
    public static final String HEADER_X_MIP_AUTHORIZATION = "X-MIP-Authorization";
    public static final String HEADER_X_MIP_AUTHENTICATE = "X-MIP-Authenticate";
    public static final String HEADER_X_MIP_CHALLENGE = "X-MIP-Challenge";
    public static final String HEADER_X_MIP_DEVICE_ID = "X-MIP-DEVICE-ID";
    public static final String HEADER_X_MIP_DEVICE_INFOS = "X-MIP-DEVICE-INFOS";
    public static final String HEADER_X_NGT_ON_BOOT_REGISTER = "X-NGT-ON-BOOT-REGISTER";
    public static final String HEADER_X_RECARGA_REDO_LOGIN = "X-PROTECTION-REQUIRED";
    public static final String HEADER_X_DEVICE_TOKEN = "deviceToken";

    public static final String HEADER_X_HASHIFY_AUTHORIZATION = "deviceEncrypt";
    public static final String HEADER_X_HASHIFY_API_KEY = "x-api-key";

    /**
     * Starts with only Accept: application/json; getHeaders overwrites its other entries on each
     * call, while entries that callers add stay until someone removes them.
     */
    public static final HashMap<String, String> defaultHeaders = new HashMap<String, String>();

    static {
        defaultHeaders.put("Accept", "application/json");
    }

    //PREFS
    public static final String KEY_SERVER_URL = "keyServerUrl";

    public static HashMap<String, String> getHeaders(Context context) {
        HashifyHelper hashifyHelper = new HashifyHelper(context);

        // Each put replaces the value from an earlier call, so these keys hold the values read
        // during the latest call.
        defaultHeaders.put(HEADER_X_MIP_APP_VERSION, getVersionName(context));
        defaultHeaders.put(HEADER_X_MIP_APP_VERSION_ID, getVersionCode(context));
        defaultHeaders.put(HEADER_X_MIP_CHANNEL, context.getString(R.string.recargaMulti_conf_HEADER_CHANNEL));
        defaultHeaders.put(HEADER_X_MIP_TOKEN, context.getString(R.string.recargaMulti_conf_HEADER_ACCESS_TOKEN));
        defaultHeaders.put(HEADER_X_MIP_DEVICE_ID, DeviceInfo.getDeviceId(context));
        defaultHeaders.put(HEADER_X_DEVICE_TOKEN, PushHelper.getRegistrationId(context));

        // Produces one string of the form " -mcare-BRAND:<brand> -mcare-HARDWARE:<hardware> ..."
        // that ends with the SDK level, leading space included.
        StringBuilder deviceInfo = new StringBuilder();
        deviceInfo.append(" -mcare-BRAND:");
        deviceInfo.append(Build.BRAND);
        deviceInfo.append(" -mcare-HARDWARE:");
        deviceInfo.append(Build.HARDWARE);
        deviceInfo.append(" -mcare-MANUFACTURER:");
        deviceInfo.append(Build.MANUFACTURER);
        deviceInfo.append(" -mcare-MODEL:");
        deviceInfo.append(Build.MODEL);
        deviceInfo.append(" -mcare-PRODUCT:");
        deviceInfo.append(Build.PRODUCT);
        deviceInfo.append(" -mcare-SDK_INT:");
        deviceInfo.append(Build.VERSION.SDK_INT);

        defaultHeaders.put(HEADER_X_MIP_DEVICE_INFOS, deviceInfo.toString());

        defaultHeaders.put(HEADER_X_HASHIFY_AUTHORIZATION, hashifyHelper.getDeviceEncryptedByHashify());

        return defaultHeaders;
    }

    private static String getVersionName(Context context) {
        String versionName = PackageUtils.getVersion(context);
        // Keeps only the text before the first hyphen, so "3.2.1-beta" becomes "3.2.1"; a null
        // version is returned as null.
        if (versionName != null && versionName.contains("-")) {
            versionName = versionName.substring(0, versionName.indexOf("-"));
        }
        return versionName;
    }

    private static String getVersionCode(Context context) {
        return String.valueOf(PackageUtils.getVersionCode(context, context.getPackageName()));
    }

    public static String getServer(Context context) {
        String server = context.getResources().getString(R.string.recargaMulti_conf_SERVER);
        // Only development builds read the stored server preference, and they fall back to the
        // resource value when none is stored.
        if (ConfigHelper.isDevelopment)
            server = PreferencesUtils.getStringPreference(context, KEY_SERVER_URL, server);
        return server;
    }

    public static String getEldoradoServer(Context context) {
        String server = context.getResources().getString(R.string.recargaMulti_conf_ELDORADO_SERVER);
        // Development builds use the mock card server when the stored server preference equals the
        // mock server URL, otherwise the development card server; other builds use the resource
        // value.
        if (ConfigHelper.isDevelopment) {
            if (usingMockServer(context))
                server = context.getResources().getString(R.string.url_server_mock_eldorado);
            else
                server = context.getResources().getString(R.string.recargaMulti_conf_ELDORADO_SERVER_DEV);
        }
        return server;
    }

    public static String getHomeURL(Context context) {
        // With base server S this yields S/api/v4/vivo-app/home.
        return getServer(context) + "/api/v4/vivo-app/home";
    }

    public static String getPushNotificationURL(Context context) {
        return getServer(context) + "/api/services/device/generateToken";
    }

    public static String getSmsChalengeURL(Context context) {
        return getServer(context) + "/api/services/sms/generateToken";
    }

    public static String getPushNotificationAuthenticationURL(Context context) {
        return getServer(context) + "/api/services/device/authenticate";
    }

    public static String getBalanceURL(Context context) {
        // With API_VERSION "v2" this gives <server>/api/v2/vivo-app/balance; the builders below
        // follow the same pattern with their own paths.
        return getServer(context) + "/api/" + API_VERSION + "/vivo-app/balance";
    }

    public static String getRechargeURL(Context context) {
        return getServer(context) + "/api/" + API_VERSION + "/vivo-app/recharge";
    }

    public static String getScheduleRechargeURL(Context context) {
        return getServer(context) + "/api/" + API_VERSION + "/vivo-app/recharge/scheduled";
    }

    public static String getCustomerURL(Context context) {
        return getServer(context) + "/api/" + API_VERSION + "/vivo-app/customer";
    }

    public static String getCreditCardURL(Context context) {
        return getServer(context) + "/api/" + API_VERSION + "/vivo-app/creditcard";
    }

    public static String getAddCreditCardURL(Context context) {
        // This is the one URL built on the card server, with /v1/cc appended.
        return getEldoradoServer(context) + "/v1/cc";
    }

    public static String getRechargeHistory(Context context) {
        return getServer(context) + "/api/" + API_VERSION + "/vivo-app/history";
    }

    public static String getPushURL(Context context) {
        return getServer(context) + "/api/" + API_VERSION + "/vivo-app/push/optin";
    }

    private static boolean usingMockServer(Context context) {
        // Reads the same preference that getServer uses, so choosing the mock server in
        // development switches both the base server and the card server.
        return context.getResources().getString(R.string.url_server_mock_server)
                .equals(PreferencesUtils.getStringPreference(context, KEY_SERVER_URL, ""));
    }

}
