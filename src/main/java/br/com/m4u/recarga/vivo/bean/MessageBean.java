/*
 * Maps a server message object onto plain fields, one per key.
 */
package br.com.m4u.recarga.vivo.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageBean implements Serializable {

    private static final long serialVersionUID = 8577035202934159400L;

    public long code;

    public String text;

    public String dialogText;

    public String dialogTitle;

    public int source;

    /**
     * optLong, optInt and optString fall back to 0 or an empty string for missing keys. A null
     * json leaves every field at its Java default.
     */
    public MessageBean(JSONObject json) throws JSONException {
        if (json != null) {

            this.code = json.optLong("code");
            this.source = json.optInt("source");
            this.text = json.optString("text");
            this.dialogText = json.optString("dialogText");
            this.dialogTitle = json.optString("dialogTitle");
        }
    }
}
