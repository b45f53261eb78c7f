/*
 * Shows a splash layout, registers for push through RegisterService, reads the stored MSISDN and
 * user token, and then waits on a background thread for up to two seconds. When the wait ends,
 * devices below API 19 are sent to UninstallActivity once the cutoff date has passed; all others
 * go to HomeActivity if both credentials are present, or to MyNumberActivity if not. The splash is
 * finished in both cases. Each resume reports usage to the ad, Facebook and Play Services helpers.
 */
package br.com.m4u.recarga.vivo.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.api.BaseActivity;
import br.com.m4u.recarga.vivo.helper.AdwordsHelper;
import br.com.m4u.recarga.vivo.helper.AnswersHelper;
import br.com.m4u.recarga.vivo.helper.PushHelper;
import br.com.m4u.recarga.vivo.push.RegisterService;
import br.com.m4u.recarga.vivo.util.AccountUtil;
import br.com.bellalio.android.framework.util.LogUtil;

import com.facebook.AppEventsLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SplashActivity extends BaseActivity {

	private static final String TAG = "SplashActivity";
    private static final int SPLASH_TIME = 2000;

    RegisterService registerService;

    /**
     * Read by the wait thread: once false, the loop stops at its next check and the thread moves
     * straight to routing.
     */
    protected boolean isActive = true;
    String myMsisdn;
    String myUserToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recargamulti_screen_splash);

        LogUtil.setContext(this);

        register();

		getSupportActionBar().hide();

		myMsisdn = AccountUtil.getMsisdn(this);
		myUserToken = AccountUtil.getUserToken(this);
		
		// Sleeps in 100 ms steps, so the normal wait is 20 sleeps (0 → 2000 ms). An interrupt
		// skips the rest of the wait, but routing still runs because it sits in finally.
		new Thread() {
			public void run() {
				int waited = 0;
				try {
					while (isActive && waited < SPLASH_TIME) {
						sleep(100);
						if (isActive) {
							waited += 100;
						}
					}
				} catch (InterruptedException e) {
					// o fluxo segue no bloco finally
				} finally {
					if(android.os.Build.VERSION.SDK_INT < 19 && isLimitDateToOldVersions()){
						AnswersHelper.trace("RejectedApps", "SDK", String.valueOf(android.os.Build.VERSION.SDK_INT));
						Intent i = new Intent(SplashActivity.this, UninstallActivity.class);
						startActivity(i);
					} else {
						continueFlow();
					}
					// Runs after whichever activity was started, so the splash is never left on
					// the back stack.
					finish();
				}
			};
		}.start();
	}

	/**
	 * True only when the current moment is strictly after the parsed cutoff, which Date.after
	 * compares in milliseconds.
	 */
	private boolean isLimitDateToOldVersions(){
		Date dateLimit = parseDate("2018-06-26 00:00:00");

		Date today = new Date();
		if(today.after(dateLimit)){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Parses with the device's default time zone and locale, and returns null when the text does
	 * not match the pattern.
	 */
	public static Date parseDate(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

    private void continueFlow() {
        // TextUtils.isEmpty treats null and "" alike, so a missing MSISDN or token sends the user
        // to MyNumberActivity.
        if (!TextUtils.isEmpty(myMsisdn) && !TextUtils.isEmpty(myUserToken)) {
            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
        } else {
            startActivity(new Intent(SplashActivity.this, MyNumberActivity.class));
        }
    }

    /**
     * Creates the service lazily, once per activity instance, but calls register() on every
     * onCreate.
     */
    private void register() {
        if (this.registerService == null)
            this.registerService = new RegisterService(this);

        this.registerService.register();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdwordsHelper.sendTrackingUsage(this);
        AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        PushHelper.checkPlayServices(this);
    }
}
