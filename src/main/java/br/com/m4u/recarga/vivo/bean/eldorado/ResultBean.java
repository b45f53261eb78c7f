/*
 * Outcome block of a card operation, holding a success flag, a numeric code and three texts. The
 * constructor requires every key and throws JSONException if any is missing.
 */
package br.com.m4u.recarga.vivo.bean.eldorado;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultBean {

    public boolean resultSuccess;
    public int resultCode;
    public String resultHint;
    public String resultMessage;
    public String resultDetailing;

    public ResultBean(JSONObject object) throws JSONException {
        if (object != null) {
            resultHint = object.getString("resultHint");
            resultSuccess = object.getBoolean("resultSuccess");
            resultCode = object.getInt("resultCode");
            resultMessage = object.getString("resultMessage");
            resultDetailing = object.getString("resultDetailing");
        }
    }

    /**
     * resultCode 30 com resultDetailing "1" ou "2" indica cartão inválido.
     */
    public boolean isInvalidCardError() {
        // && binds tighter than ||, and resultCode is tested first in both branches, so
        // resultDetailing is only dereferenced when the code is 30. A bean built from a null
        // object (code 0, detailing null) therefore returns false without throwing. Code 30 with
        // detailing "3" also returns false.
        return resultCode == 30 && resultDetailing.equals("1")
                || resultCode == 30 && resultDetailing.equals("2");
    }

}
