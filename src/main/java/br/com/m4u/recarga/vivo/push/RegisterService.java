/*
 * Registers the device for GCM push and uploads the registration id to the backend. register
 * checks for Play Services; registerInBackground then obtains an id off the main thread, stores it
 * and sends it through AppHttpFacade with a SendRegistrationIdListener. That listener calls
 * callbackSuccess or callbackError, and callbackError resends until three uploads have failed. The
 * final outcome goes to the fragment given to setCallBack, so setCallBack should be called before
 * register for the result to be delivered.
 */
package br.com.m4u.recarga.vivo.push;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.fragment.api.BaseFragment;
import br.com.m4u.recarga.vivo.helper.PushHelper;
import br.com.m4u.recarga.vivo.http.AppHttpFacade;
import br.com.m4u.recarga.vivo.listeners.SendRegistrationIdListener;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class RegisterService {

    private static final String TAG = "RegisterService";

    private static final int MAX_SENDS = 3;

    private Activity activity;
    private GoogleCloudMessaging gcm;
    private String regId;
    private BaseFragment callbackable;
    /**
     * Counts failed uploads across retries. It is never reset, so it covers the whole life of this
     * object.
     */
    private int failedSends;

    public RegisterService(Activity activity) {
        this.activity = activity;
    }


    public void register() {
        if (PushHelper.checkPlayServices(activity)) {
            gcm = GoogleCloudMessaging.getInstance(activity);
            // The previously stored id is read here, but registerInBackground overwrites it with
            // the one GCM returns.
            regId = PushHelper.getRegistrationId(activity);

            registerInBackground();
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }


    private void registerInBackground() {
        new AsyncTask() {
            @Override
            protected String doInBackground(Object[] params) {
                String msg;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(activity);
                    }

                    String senderId = activity.getString(R.string.gcm_sender_id);
                    // A blocking network call, which is why it runs in doInBackground.
                    regId = gcm.register(senderId);
                    msg = "Device registered, registration ID = "+regId;

                    PushHelper.storeRegistrationId(activity, regId);

                    // Starts the upload from the background thread; its result comes back through
                    // SendRegistrationIdListener.
                    sendRegistrationIdToBackend();
                } catch (Exception e) {
                    msg = "Error :" + e.getMessage();

                    Crashlytics.log(msg);
                    // notifyResult calls into the fragment, so the failure is posted to the UI
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyResult(false);
                        }
                    });
                }

                return msg;
            }

        }.execute();
    }


    private void sendRegistrationIdToBackend() {
        AppHttpFacade appHttpFacade = new AppHttpFacade(new SendRegistrationIdListener(this),
                activity);

        appHttpFacade.sendRegistrationIdToBackend(regId);
    }


    public void callbackSuccess() {
        // Stores the id again once the backend has accepted it.
        PushHelper.storeRegistrationId(activity, regId);

        notifyResult(true);
    }

    public void callbackError() {
        // Resends at once until MAX_SENDS uploads have failed, and only then reports false.
        if (++failedSends < MAX_SENDS) {
            sendRegistrationIdToBackend();
        } else {
            notifyResult(false);
        }
    }


    public void notifyResult(Boolean result) {
        // If no callback fragment was set, the result is silently dropped.
        if (callbackable != null)
            callbackable.notifyCallback(result);

    }


    public void setCallBack(BaseFragment object) {
        callbackable = object;
    }
}
