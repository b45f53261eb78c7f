/*
 * Wraps a card operation response made of an optional "result" block, an optional "card" block and
 * an optional "mensagem" text. Each part stays null when its key is absent or when the object is
 * null.
 */
package br.com.m4u.recarga.vivo.bean.eldorado;

import org.json.JSONException;
import org.json.JSONObject;

public class CardResultBean {

    public ResultBean result;
    public CardBean card;
    public String message;

    public CardResultBean(JSONObject object) throws JSONException {
        if (object != null) {
            if (object.has("result")) {
                result = new ResultBean(object.getJSONObject("result"));
            }
            if (object.has("card")) {
                card = new CardBean(object.getJSONObject("card"));
            }
            if (object.has("mensagem")) {
                message = object.getString("mensagem");
            }
        }
    }

}
