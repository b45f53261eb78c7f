/*
 * Wraps the result of a recharge call, reading the message fields from the top level of the same
 * JSON object rather than from a nested key.
 */
package br.com.m4u.recarga.vivo.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeResultBean implements Serializable {

    private static final long serialVersionUID = 8577035202934159400L;

    public RechargeResultMessageBean message;

    /**
     * Leaves message null, so callers must check it before reading.
     */
    public RechargeResultBean() {

    }

    public RechargeResultBean(JSONObject json) throws JSONException {
        if (json != null) {

            this.message = new RechargeResultMessageBean(json);
        }
    }
}
