/*
 * Envelope for a response that may carry an "error" block, a "success" block, both, or neither.
 * Absent blocks stay null, so each must be checked before use.
 */
package br.com.m4u.recarga.vivo.bean.message;

import org.json.JSONException;
import org.json.JSONObject;

public class MipMessageBean {

    public ErrorBean error;
    public SuccessBean success;

    public MipMessageBean(JSONObject object) throws JSONException {
        if (object != null) {
            if (object.has("error")) {
                error = new ErrorBean(object.getJSONObject("error"));
            }
            if (object.has("success")) {
                success = new SuccessBean(object.getJSONObject("success"));
            }
        }
    }
}
