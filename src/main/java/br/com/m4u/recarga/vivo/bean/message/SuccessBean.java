/*
 * Success block whose code is text and whose description is read as a long. Both keys are required
 * and throw JSONException when missing.
 */
package br.com.m4u.recarga.vivo.bean.message;

import org.json.JSONException;
import org.json.JSONObject;

public class SuccessBean {

    public String code;
    public long description;

    public SuccessBean(JSONObject object) throws JSONException {
        if (object != null) {
            code = object.getString("code");
            description = object.getLong("description");
        }
    }
}
