/*
 * Error block of a response, with a numeric code, a description and a type string that can be
 * compared with ERROR_TYPE_NORMAL or ERROR_TYPE_FATAL.
 */
package br.com.m4u.recarga.vivo.bean.message;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorBean {

    public static final String ERROR_TYPE_NORMAL = "NORMAL";
    public static final String ERROR_TYPE_FATAL = "FATAL";

    public long code;
    public String description;
    public String type;

    public ErrorBean(JSONObject object) throws JSONException {
        if (object != null) {
            // code is required. description and type become empty strings when missing, so a
            // missing type matches neither constant.
            code = object.getLong("code");
            description = object.optString("description");
            type = object.optString("type");
        }
    }
}
