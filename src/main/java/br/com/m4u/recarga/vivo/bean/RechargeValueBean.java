/*
 * Holds one recharge amount option and its display data, built either from plain field values or
 * from a JSON object. In the JSON form, value, enabled and selected are required keys and every
 * other key is optional. A nested "upsell" object becomes an UpsellBean. The getters expose the
 * formatted amount, the validity text and the banners. The bean and its nested upsell both have to
 * be Serializable for the whole object to be written.
 */
package br.com.m4u.recarga.vivo.bean;

import br.com.m4u.recarga.vivo.util.UIFormatterUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeValueBean implements Serializable {

    private static final long serialVersionUID = -3141398556632400899L;
    public double value;
    public boolean enabled;
    public String validityText;
    public boolean selected;
    public String upsellLongBanner;
    public String upsellShortBanner;
    /**
     * Only the five-argument constructor replaces this value, so a bean built from JSON keeps
     * "reais".
     */
    public String currency = "reais";

    public String shortValidityText;

    public String messagePromo;
    public UpsellBean upsell;
    private JSONObject object;

    public boolean scheduledEnabled;
    public List<String> scheduledRechargeEnabled;

    public RechargeValueBean(){
    }

    /**
     * The value parameter is a boxed Double that is unboxed on assignment, so passing null throws
     * NullPointerException.
     */
    public RechargeValueBean(Double value, boolean enabled, String currency, String validityText, boolean selected) {
        this.value = value;
        this.currency = currency;
        this.enabled = enabled;
        this.validityText = validityText;
        this.selected = selected;
    }

    /**
     * A null object leaves every field at its default. getDouble and getBoolean throw
     * JSONException when value, enabled or selected is missing, while optString gives an empty
     * string for a missing validityText.
     */
    public RechargeValueBean(JSONObject object) throws JSONException {
        if (object != null) {
            this.object = object;
            value = object.getDouble("value");
            enabled = object.getBoolean("enabled");
            validityText = object.optString("validityText");
            selected = object.getBoolean("selected");

            if (object.has("scheduledRechargeEnabled")) {
                final JSONArray jsonArray = object.getJSONArray("scheduledRechargeEnabled");
                scheduledRechargeEnabled = new ArrayList<>(jsonArray.length());

                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each entry is stored lowercased, so any lookup in this list must use
                    // lowercase text. The list stays null when the key is absent.
                    scheduledRechargeEnabled.add(jsonArray.getString(i).toLowerCase());
                }
            }

            if (object.has("upsellShortBanner")) {
                upsellShortBanner = object.optString("upsellShortBanner");
            }

            if (object.has("upsellLongBanner")) {
                upsellLongBanner = object.optString("upsellLongBanner");
            }

            if (object.has("upsell")) {
                upsell = new UpsellBean(object.getJSONObject("upsell"));
            }

            // When present, the short text overwrites the validityText read above, so the short
            // form is the one shown.
            if (object.has("shortValidityText")) {
                validityText = object.optString("shortValidityText");
            }
        }
    }

    /**
     * Passes the raw amount with an empty symbol and the pattern "#,##0", which is a grouped
     * whole-number pattern with no decimal places.
     */
    public String getValue() {
        return UIFormatterUtils.formatCurrency(value, "", "#,##0");
    }

    public String getValidityText() {
        return validityText;
    }

    /**
     * Inverse of enabled, for callers that ask whether the option is disabled.
     */
    public boolean isDisable() {
        return !enabled;
    }

    public String getUpsellLongBanner() {
        return upsellLongBanner;
    }

    public String getUpsellShortBanner() {
        return upsellShortBanner;
    }
}
