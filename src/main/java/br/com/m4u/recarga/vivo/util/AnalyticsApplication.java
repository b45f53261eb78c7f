/*
 * Supplies Google Analytics trackers built from the app_tracker configuration; the Application
 * subclass adds no lifecycle behaviour of its own.
 */
package br.com.m4u.recarga.vivo.util;

import android.app.Application;
import android.content.Context;

import br.com.m4u.recarga.vivo.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
	
    /**
     * Each call creates a new Tracker, and synchronized makes calls take turns on the class lock.
     */
    synchronized public static Tracker getTracker(Context mContext) {
    	return GoogleAnalytics.getInstance(mContext).newTracker(R.xml.app_tracker);
    }
	
}
