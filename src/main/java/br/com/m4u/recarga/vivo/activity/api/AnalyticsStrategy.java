/*
 * Hooks for analytics work tied to an activity's start and stop.
 */
package br.com.m4u.recarga.vivo.activity.api;

import android.app.Activity;

public interface AnalyticsStrategy {

	void onStart(Activity activity);
	void onStop(Activity activity);

}
