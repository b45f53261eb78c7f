// Stand-in for the Bemobi device SDK's DeviceInfo (proprietary, not served): the device's own id.
package br.com.bemobi.device.api;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfo {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
