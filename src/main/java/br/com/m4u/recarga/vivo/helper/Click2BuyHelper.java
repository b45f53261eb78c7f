/*
 * Starts and stops the Click2BuyService singleton for an activity and logs each resulting
 * ServiceStatus to Crashlytics. Before starting, the shared Click2BuyConfiguration receives the
 * user's number as client id and NewRechargeActivity as target activity, so both settings are
 * written before start is called. Both methods catch every exception and report it to Crashlytics,
 * so callers never see a failure.
 */
package br.com.m4u.recarga.vivo.helper;

import android.app.Activity;

import br.com.ericssoninovacao.click2buy.Click2BuyConfiguration;
import br.com.ericssoninovacao.click2buy.Click2BuyService;
import br.com.ericssoninovacao.click2buy.ServiceStatus;
import br.com.m4u.recarga.vivo.activity.NewRechargeActivity;
import br.com.m4u.recarga.vivo.util.AccountUtil;

import com.crashlytics.android.Crashlytics;

public class Click2BuyHelper {
    public static final String TAG = "Click2BuyHelper";

    public static void stopService(Activity activity) {
        try {
            Click2BuyService.StopCallback stopCallback = new Click2BuyService.StopCallback() {
                @Override
                public void onStop(ServiceStatus serviceStatus) {
                    // The callback only logs the status at priority 4, which is Log.INFO; nothing
                    // else reacts to the stop result.
                    Crashlytics.log(4, TAG, "onStop -> ServiceStatus: " + serviceStatus.toString());

                }
            };
            Click2BuyService service = Click2BuyService.getInstance(activity);
            service.stop(stopCallback);
        }catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public static void startService(Activity activity) {
        try {
            String clientId = AccountUtil.getMsisdn(activity);

            // strip the country code prefix
            if (clientId != null && !clientId.isEmpty() && clientId.substring(0, 2).contains("55")) {
                // A two-character prefix contains "55" only when it equals "55", so
                // "5511987654321" becomes "11987654321"; a null or empty number reaches the
                // configuration unchanged.
                clientId = clientId.substring(2, clientId.length());
            }

            Click2BuyConfiguration config = Click2BuyConfiguration.getInstance(activity);
            config.setClientId(clientId);
            config.setTargetActivity(NewRechargeActivity.class);
            Click2BuyService.StartCallback startCallback = new Click2BuyService.StartCallback() {
                @Override
                public void onStart(ServiceStatus serviceStatus) {
                    Crashlytics.log(4, TAG, "onStart -> ServiceStatus: " + serviceStatus.toString());
                }
            };
            Click2BuyService service = Click2BuyService.getInstance(activity);
            service.start(startCallback);
        }catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
