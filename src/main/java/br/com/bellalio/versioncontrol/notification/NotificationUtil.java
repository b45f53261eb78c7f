/*
 * Posts auto-cancelling notifications through NotificationManager, using the given activity for
 * the builder, the small icon and the system service.
 */
package br.com.bellalio.versioncontrol.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

/**
 * Publica notificações com o ícone do app.
 */
public class NotificationUtil {

	private final Activity activity;

	public NotificationUtil(Activity activity) {
		this.activity = activity;
	}

	public void makeNotificationWithAction(int id, String title, String text, PendingIntent action) {
		// The small icon is the app's launcher icon from its ApplicationInfo; setAutoCancel
		// removes the notification once it is tapped.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(activity)
				.setSmallIcon(activity.getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(action)
				.setAutoCancel(true);
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// A later call with the same id replaces this notification.
		manager.notify(id, builder.build());
	}
}
