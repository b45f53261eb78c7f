/*
 * Card data parsed from a JSON object: last, brand and key as strings, and the expiry month and
 * year as ints. Each of these keys is required, so a missing one throws JSONException.
 */
package br.com.m4u.recarga.vivo.bean.eldorado;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CardBean implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The constructor does not read length or pan, so they keep 0 and null unless assigned
     * afterwards.
     */
    public int length;
    public String pan, brand, key, last;
    public int expirationMonth, expirationYear;

    public CardBean(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            last = jsonObject.getString("last");
            expirationMonth = jsonObject.getInt("expirationMonth");
            expirationYear = jsonObject.getInt("expirationYear");
            brand = jsonObject.getString("brand");
            key = jsonObject.getString("key");
        }
    }
}
