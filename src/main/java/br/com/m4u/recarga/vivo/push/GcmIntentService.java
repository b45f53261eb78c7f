/*
 * Handles incoming GCM messages delivered by the wakeful broadcast receiver. For a non-empty data
 * message with a message extra, it URL-decodes the text. If an access token is present, it routes
 * the token to the home screen. Otherwise it posts a notification and stores the message as unread
 * in the local database. Both kinds open HomeActivity in a fresh task on its home fragment, and
 * each notification replaces the last because they share one id. The wake lock is released after
 * handling.
 */
package br.com.m4u.recarga.vivo.push;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.AuthenticationActivity;
import br.com.m4u.recarga.vivo.activity.HomeActivity;
import br.com.m4u.recarga.vivo.bean.database.NotificationBean;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GcmIntentService extends IntentService {

    public static final String TAG = "Recarga Vivo";
    /**
     * This fixed id is shared by every notification, so a new push replaces the one already shown
     * instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Other message types, such as send errors or deleted-message notices, fall through, and
        // only the wake lock is released.
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            String accessToken = extras.getString("accessToken");

            String messageExtra = extras.getString("message");

            if (messageExtra != null) {

                String message;

                try {
                    // The payload text arrives percent-encoded; for example, a plus sign decodes
                    // to a space.
                    message = URLDecoder.decode(messageExtra, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // If decoding fails, the raw, undecoded text is used.
                    message = extras.getString("message");
                }
                // Token messages are neither saved nor added to the stored notification list.
                if (accessToken != null) {
                    showTokenNotificationIfNeeded(message, accessToken);
                    Log.d(TAG, "Access Token received");
                } else {
                    showRegularNotification(message);
                    saveNotification(message);
                    Log.d(TAG, "Notification received: " + message);
                }
            }
        }

        // Releases the wake lock that GcmBroadcastReceiver acquired when it started this service,
        // so it has to come after all handling.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void showRegularNotification(String message) {
        displayNotification(message, PendingIntent.getActivity(this, 0, getHomeActivityIntent(), PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private void showTokenNotificationIfNeeded(String message, String accessToken) {
        Intent intent = getHomeActivityIntent();
        intent.putExtra("push_access_token", accessToken);

        // While the authentication screen is visible, HomeActivity opens directly with the token
        // instead of waiting for the user to tap a notification.
        if (AuthenticationActivity.isInForeground) {
            startActivity(intent);
        } else {
            // Request code 0 and FLAG_UPDATE_CURRENT make token and regular notifications share
            // one PendingIntent, whose extras are replaced by the latest intent.
            displayNotification(message, PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    private void displayNotification(String message, PendingIntent pendingIntent) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("Recarga Vivo")
                .setColor(ContextCompat.getColor(this, R.color.primary_dark))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setContentText(message)
                .setAutoCancel(true);


        mBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    @NonNull
    private Intent getHomeActivityIntent() {
        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK is needed to start an activity from a service. CLEAR_TASK drops any existing
        // activities so that Home opens fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra("fragment_to_open", HomeActivity.HOME_FRAGMENT);

        return intent;
    }

    private void saveNotification(String message) {
        NotificationBean notification = new NotificationBean();
        notification.message = message;
        notification.wasRead = false;
        notification.save();
    }
}
