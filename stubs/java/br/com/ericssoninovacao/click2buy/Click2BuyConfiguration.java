// Stand-in for the Ericsson click2buy SDK's Click2BuyConfiguration (proprietary, not served): keeps the settings.
package br.com.ericssoninovacao.click2buy;

import android.content.Context;

public class Click2BuyConfiguration {

    private static Click2BuyConfiguration instance;

    private String clientId;
    private Class<?> targetActivity;

    public static synchronized Click2BuyConfiguration getInstance(Context context) {
        if (instance == null) {
            instance = new Click2BuyConfiguration();
        }
        return instance;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setTargetActivity(Class<?> targetActivity) {
        this.targetActivity = targetActivity;
    }
}
