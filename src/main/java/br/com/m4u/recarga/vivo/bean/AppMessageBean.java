/*
 * Holds one message key and value; a null object leaves both null, and a missing messageKey or
 * messageValue throws JSONException.
 */
package br.com.m4u.recarga.vivo.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMessageBean implements Serializable{

	private static final long serialVersionUID = -5505615389493139306L;
	
	public String key;
	
	public String value;
	
	public AppMessageBean(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
			key   = jsonObject.getString("messageKey");
			value = jsonObject.getString("messageValue");
		}
	}

}
