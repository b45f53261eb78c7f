/*
 * Turns a failed HTTP response into error UI on an AppFragment. The fragment is first switched to
 * its error view, then shown a no-connection message for status -1001, the text from the JSON body
 * when it parses and is non-empty, or a generic message otherwise. Every fragment call is guarded,
 * so a null fragment makes both methods do nothing.
 */
package br.com.m4u.recarga.vivo.error;

import android.text.TextUtils;

import br.com.m4u.recarga.vivo.bean.MessageBean;
import br.com.m4u.recarga.vivo.fragment.api.AppFragment;
import br.com.bellalio.android.framework.http.HttpData;
import br.com.bellalio.android.framework.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultErrorHandler {
	
	private static final String TAG = "DefaultErrorHandler";
	
	public static void showErrorStatus(Object response, AppFragment fragment) {

		if (fragment != null) {
			fragment.showErrorView();
		}

		if (response != null) {
			// The cast is unchecked, so a response that is not an HttpData throws
			// ClassCastException.
			HttpData httpData = (HttpData) response;

			// -1001: no connection
			if (httpData.statusCode == -1001) {
				if (fragment != null) {
					fragment.showNoConnectioError();
				}
			} else {
				if (fragment != null) {
					MessageBean messageBean = null;
					
					try {
						if (httpData.data != null) {
							messageBean = new MessageBean(new JSONObject(httpData.data));
						}
					} catch (JSONException e) {
						LogUtil.error(TAG,"Erro ao recuperar a mensagem de erro.");
					}
					
					// A body that fails to parse, or whose message text is empty, falls back to
					// the generic message.
					if (messageBean != null && !TextUtils.isEmpty(messageBean.text)) {
						fragment.showGenericError(messageBean.text);
					} else {
						fragment.showGenericError();
					}
				}
			}
		} else if (fragment != null) {
			fragment.showGenericError();
		}
	}

	public static void showGenericErrorStatus(AppFragment fragment) {

		if (fragment != null) {
			fragment.showErrorView();
			fragment.showGenericError();
		}
	}
}
