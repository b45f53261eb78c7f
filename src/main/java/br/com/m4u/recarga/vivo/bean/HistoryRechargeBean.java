/*
 * Holds one recharge history entry: the text fields fall back to empty strings when missing, while
 * a missing completed throws JSONException.
 */
package br.com.m4u.recarga.vivo.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryRechargeBean implements Serializable {

	private static final long serialVersionUID = 2616561275773286531L;
	
	public String dateTime;
	public String value;
	public String receiver;
	public boolean completed;

	public HistoryRechargeBean() {

	}

	public HistoryRechargeBean(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
			dateTime = jsonObject.optString("dateTime");
			value    = jsonObject.optString("value");
			receiver = jsonObject.optString("receiver");
			completed= jsonObject.getBoolean("completed");
		}
	}


}
