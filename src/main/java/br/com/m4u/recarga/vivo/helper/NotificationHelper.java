/*
 * Reads and clears the stored NotificationBean records through the bean's static listAll and
 * deleteAll. Any failure is logged to Crashlytics and logcat instead of being thrown.
 */
package br.com.m4u.recarga.vivo.helper;

import android.util.Log;

import br.com.m4u.recarga.vivo.bean.database.NotificationBean;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class NotificationHelper {

	public static final String TAG = "NotificationHelper";

	/**
	 * Counts entries whose wasRead is false; if something fails mid-count, the total gathered so
	 * far is returned.
	 */
	public static int howManyNotificationsHaveNotBeenRead() {
		int total = 0;
		try {
			List<NotificationBean> lista = listNotifications();
			for (int i = 0; i < lista.size(); i++) {
				if (!lista.get(i).wasRead) {
					total++;
				}
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			Log.i(TAG, e.getMessage());
		}
		return total;
	}

	private static List<NotificationBean> listNotifications() {
		List<NotificationBean> list = null;
		try {
			list = NotificationBean.listAll(NotificationBean.class);
		} catch (Exception e) {
			Crashlytics.logException(e);
			Log.i(TAG, e.getMessage());
			// A failed query returns an empty list, so a failure reads as having no notifications.
			return new ArrayList<NotificationBean>();
		}

		return list;
	}

	public static List<NotificationBean> getNotificationsList() {
		return listNotifications();
	}

	public static void deleteAllNotifications() {
		try {
			NotificationBean.deleteAll(NotificationBean.class);
		} catch (Exception e) {
			Crashlytics.logException(e);
			Log.i(TAG, e.getMessage());
		}

	}

}
