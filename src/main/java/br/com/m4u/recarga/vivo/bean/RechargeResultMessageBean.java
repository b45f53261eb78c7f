/*
 * Reads a recharge result message whose keys may have either English or Portuguese names, taking
 * the English one when present.
 */
package br.com.m4u.recarga.vivo.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeResultMessageBean implements Serializable {

    private static final long serialVersionUID = 8577035202934159400L;

    public long code;

    public String message;

    public String detailMessage;

    public String infoMessage;

    public int source;

    public String transactionId;

    public RechargeResultMessageBean(JSONObject json) throws JSONException {
        if (json != null) {

            // code falls back to codigoErro only when code is absent, so {"codigoErro":12} gives
            // 12. A present code wins even if codigoErro is also set, and missing both gives 0.
            this.code = json.optLong("code");

            if (!json.has("code")) {
                this.code = json.optLong("codigoErro");
            }

            this.source = json.optInt("source");

            if (json.has("message")) {
                this.message = json.optString("message");
            } else {
                this.message = json.optString("mensagem");
            }

            // These three fall back to an empty string when absent.
            this.detailMessage = json.optString("detailMessage");

            this.infoMessage = json.optString("infoMessage");

            this.transactionId = json.optString("transactionId");
        }
    }

}
