/*
 * Receives the security SDK's authentication result for the authentication fragment. A successful
 * authentication stops the fragment's timer, hides the confirm button and moves on to the next
 * activity. Any other outcome goes to onGenericError, which logs, stops the timer and shows a
 * toast. The toast text is chosen by checking notification permission first and network
 * connectivity second, and otherwise falls back to a generic out-of-service message.
 */
package br.com.m4u.recarga.vivo.listeners;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.fragment.AuthenticationFragment;
import br.com.m4u.sdk.android.security.listener.SecuritySdkResponseListener;
import br.com.m4u.sdk.android.security.transport.SecuritySdkResponse;

import com.crashlytics.android.Crashlytics;

public class HashifyListener implements SecuritySdkResponseListener {

    private static final String TAG = HashifyListener.class.getSimpleName();

    private AuthenticationFragment mFragment;


    public HashifyListener(AuthenticationFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onSuccess(SecuritySdkResponse securitySdkResponse) {

        if (securitySdkResponse.isSuccessfulAuthenticated()) {
            mFragment.stopTime();
            mFragment.hideConfirmButton();
            mFragment.nextActivity();

        } else {
            // An unsuccessful result is handled the same way as an SDK error, so both paths stop
            // the timer and show the tip.
            Crashlytics.log(Log.INFO, TAG, "Empty response from hashify");
            onGenericError(securitySdkResponse);
        }

    }

    @Override
    public void onGenericError(SecuritySdkResponse securitySdkResponse) {
        Crashlytics.log(Log.INFO, TAG, "Error on Generate hashify");
        mFragment.stopTime();
        sendTipToUser();
    }

    private void sendTipToUser() {
        // No toast is shown when the fragment is detached, because getResources needs an attached
        // fragment.
        if (mFragment.isAdded()) {
            String errorMessage = mFragment.getResources().getString(R.string.recargaMulti_msg_dialogOutServiceError);
            if (mFragment.getContext() != null && mFragment.getActivity() != null) {
                // Disabled notifications take precedence over being offline: if both are true, the
                // user sees the notifications message.
                if (!canNotify()) {
                    errorMessage = mFragment.getResources().getString(R.string.notifications_alert_dialog_message);
                } else if (!isOnline()) {
                    errorMessage = mFragment.getResources().getString(R.string.recargaMulti_msg_NoConnection);
                }
            }
            Toast toast = Toast.makeText(mFragment.getContext(), errorMessage, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    public boolean canNotify() {
        return NotificationManagerCompat.from(mFragment.getContext()).areNotificationsEnabled();
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) mFragment.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, so the method returns false.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    
}
