/*
 * Maps the device's current connection to one of five labels. Wi-Fi is checked first, so a device
 * with both Wi-Fi and mobile data up reports WIFI. Only when Wi-Fi is neither connected nor
 * connecting does the mobile radio subtype choose between 2G, 3G and 4G.
 */
package br.com.bellalio.android.framework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {

	public static final String NETWORK_TYPE_2G 			= "2G";
	public static final String NETWORK_TYPE_3G 			= "3G";
	public static final String NETWORK_TYPE_4G 			= "4G";
	public static final String NETWORK_TYPE_WIFI 		= "WIFI";
	public static final String NETWORK_TYPE_UNKNOWN 	= "UNKNOWN";

	/**
	 * Verifica que tipo de conexão é utilizada na comunicação mobile
	 * 
	 * @param context
	 * @return String tipo de conexão
	 */
	public static String getNetworkType(Context context) {
		// Stays UNKNOWN when neither network is connected or connecting. It also stays UNKNOWN
		// when the mobile subtype is not among those listed below, for example CDMA or EVDO.
		String retorno = NETWORK_TYPE_UNKNOWN;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Either lookup can yield null, such as on a device without that kind of network, which is
		// why both are null-checked before use.
		NetworkInfo networkMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo networkWifi  = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		/* Se estiver conectado ou conectando, via WI-FI */
		if (networkWifi != null
				&& (networkWifi.getState() == NetworkInfo.State.CONNECTED
				|| networkWifi.getState() == NetworkInfo.State.CONNECTING)) {
			retorno = NETWORK_TYPE_WIFI;

		/* Ou se estiver conectado, ou conectando, em rede móvel */
		} else if (networkMobile != null
				&& (networkMobile.getState() == NetworkInfo.State.CONNECTED
				|| networkMobile.getState() == NetworkInfo.State.CONNECTING)) {
			final TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			// EDGE and GPRS map to 2G, the UMTS and HSPA family to 3G, and LTE to 4G.
			if (mTelephony.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE
					|| mTelephony.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS) {
				retorno = NETWORK_TYPE_2G;

			} else if (mTelephony.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA
					|| mTelephony.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA
					|| mTelephony.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS
					|| mTelephony.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA
					|| mTelephony.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPAP) {
				retorno = NETWORK_TYPE_3G;

			} else if (mTelephony.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
				retorno = NETWORK_TYPE_4G;
			}
		}
		return retorno;
	}
}
