/*
 * Answers whether any network is active and connected or connecting, asking the system
 * ConnectivityManager on each call.
 */
package br.com.bellalio.android.framework.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpUtil {

	/**
	 * Verifica se o dispositivo possui conexao a internet (uma rede ainda conectando tambem conta).
	 */
	public static boolean verifyConnection(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which yields false.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}
}
