/*
 * Upsell offer attached to a recharge option, filled either from field values or from the "upsell"
 * JSON object read by RechargeValueBean. It must be Serializable because that bean holds it as a
 * field.
 */
package br.com.m4u.recarga.vivo.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UpsellBean implements Serializable {

    private static final long serialVersionUID = -3141398556632400899L;
    public double value;
    public boolean enabled;
    public String validityText;
    public String upsellText;
    public String upsellQuestion;

    public UpsellBean(){
    }

    public UpsellBean(Double value, boolean enabled, String validityText, String upsellText, String upsellQuestion) {
        this.value = value;
        this.enabled = enabled;
        this.validityText = validityText;
        this.upsellText = upsellText;
        this.upsellQuestion = upsellQuestion;
    }

    /**
     * With a null object every field keeps its default. value and enabled are required and throw
     * JSONException when missing, while the three texts fall back to an empty string.
     */
    public UpsellBean(JSONObject object) throws JSONException {
        if (object != null) {
            value = object.getDouble("value");
            enabled = object.getBoolean("enabled");
            validityText = object.optString("validityText");
            upsellText = object.optString("upsellText");
            upsellQuestion = object.optString("upsellQuestion");
        }
    }
}
