/*
 * Responds to an Instance ID token refresh by starting the Click2Buy service with true as its
 * start flag. It logs to Crashlytics both when the refresh begins and the status reported when it
 * finishes.
 */
package br.com.m4u.recarga.vivo.push;

import android.util.Log;

import br.com.ericssoninovacao.click2buy.Click2BuyService;
import br.com.ericssoninovacao.click2buy.ServiceStatus;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.iid.InstanceIDListenerService;

public class TokenRefreshListener extends InstanceIDListenerService {
    public static final String TAG = TokenRefreshListener.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        Crashlytics.log(Log.INFO, TAG, "Refreshing client token...");
        Click2BuyService service = Click2BuyService.getInstance(TokenRefreshListener.this);
        // The start runs asynchronously, so the second log line appears only when the callback
        // fires.
        service.start(true, new Click2BuyService.StartCallback() {
            @Override
            public void onStart(ServiceStatus status) {
                Crashlytics.log(Log.INFO, TAG, "Refresh finished with status: " + status);
            }
        });
    }
}
