/*
 * Holds one recently recharged number: a receiver normalized with the Brazil prefix and an amount
 * kept as text. It also resolves the label and the formatted number shown for that entry.
 */
package br.com.m4u.recarga.vivo.bean;

import android.content.Context;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.util.AccountUtil;
import br.com.m4u.recarga.vivo.util.UIFormatterUtils;
import br.com.bellalio.android.framework.util.PreferencesUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentNumberBean implements Serializable {

    private static final long serialVersionUID = 5484014134386858717L;

    public String receiver;

    public String value;

    public RecentNumberBean(JSONObject json) throws JSONException {
        if (json != null) {
            this.receiver = json.getString("receiver");

            // Prefixes 55 unless the number already starts with 55 and is longer than 11
            // characters. "11987654321" becomes "5511987654321", and an 11-character number
            // starting with 55 also gets the prefix.
            if(!this.receiver.startsWith("55") || this.receiver.length() <= 11){
                //adiciono o código do Brasil
                this.receiver = "55" + this.receiver;
            }

            this.value = json.getString("value");
        }
    }

    public String getReceiverName(Context context) {
        // 55 is prefixed so the account number lines up with the normalized receiver. Otherwise
        // the name saved in preferences under the receiver key is returned, or null.
        String myNumber = "55" + AccountUtil.getMsisdn(context);
        if (myNumber.equals(this.receiver)) {
            return context.getString(R.string.recargaMulti_home_myNumber);
        } else {
            return PreferencesUtils.getStringPreference(context, this.receiver, null);
        }
    }

    public String getReceiverNumber() {
        return UIFormatterUtils.getMsisdnFormatted(this.receiver);
    }
}
