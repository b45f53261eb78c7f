package br.com.bellalio.android.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.Window;

import br.com.bellalio.android.framework.R;

public class VersionUtil {

	public static boolean isAndroid_4() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isAndroid_3() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * True only for API 7 through 10. Older versions and Honeycomb onward both give false, so this
	 * is not the inverse of isAndroid_3.
	 */
	public static boolean isAndroid_2() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}

	@Deprecated
	public static boolean isTablet(Activity activity) {
		return activity.getResources().getBoolean(R.bool.is_tablet);
	}

	public static boolean isTablet(Context context) {
		return context.getResources().getBoolean(R.bool.is_tablet);
	}

	/**
	 * Remove a action bar da tela. Ação válida apenas para o Android UI 4.0 ou superior. Para versões anteriores, a action
	 * bar não aparece, logo não precisamos remover. Deve ser invocado antes da tag setContentView();
	 * 
	 * @param activity
	 */
	public static void removeActionBar(Activity activity) {
		// remove a actionBar da tela pois naturalmente já vem desta forma
		// em versões anteriores a Ice Cream Sandwich
		if (VersionUtil.isAndroid_4()) {
			// Must run before setContentView. Requesting a window feature after content is set
			// makes Android throw.
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}

	/**
	 * Remove a title bar da tela, cujo layout já está definido. Ação válida apenas para o Android UI 4.0 ou superior. Para versões
	 * anteriores, a title bar não aparece, logo não precisamos remover.
	 * 
	 * @param viewId ID da View que contem define a title bar. Exemplo: {@code R.id.activity_myrecharges_titleBar}
	 */
	public static void removeTitleBar(Activity activity, int viewId) {
		// remove a titleBar da tela pois naturalmente já vem desta forma
		// em versões anteriores a Ice Cream Sandwich
		if (VersionUtil.isAndroid_4()) {
			View actionbar = activity.findViewById(viewId);
			// The layout must already be set and must contain viewId. Otherwise findViewById
			// returns null and this line throws NullPointerException.
			actionbar.setVisibility(View.GONE);
		}
	}

	public static boolean isEqualsOrGreaterThan(int versionCode) {
		return Build.VERSION.SDK_INT >= versionCode;
	}

	public static void configOrientation(Activity activity) {
		if (isTablet(activity.getApplicationContext())) {
			// Tablets may rotate between both landscape sides. Every other device is locked to
			// portrait.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
