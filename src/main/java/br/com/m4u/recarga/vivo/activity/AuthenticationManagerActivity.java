/*
 * Acts as an account-manager entry point. On creation it builds the analytics helper, logs the
 * screen, and at once opens the number screen with an ACCOUNT_MANAGER authentication type, waiting
 * for a result. When that screen returns RESULT_OK for the sign-up request code, its extras become
 * the authenticator result and are sent back to the caller before the activity finishes.
 */
package br.com.m4u.recarga.vivo.activity;

import android.accounts.AccountAuthenticatorActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import br.com.m4u.recarga.vivo.helper.AnalyticsHelper;
import br.com.m4u.recarga.vivo.helper.AuthenticationManagerActivityHelper;
import br.com.bellalio.android.framework.util.LogUtil;

public class AuthenticationManagerActivity extends AccountAuthenticatorActivity {
    protected AnalyticsHelper analyticsHelper;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        LogUtil.setContext(this);
        // Must run before sendScreen, because analyticsHelper is null until setup assigns it.
        setup(this);
        analyticsHelper.sendScreen("Adicionando conta", this);
        callSignIn();
    }
    
	private void setup(Context context) {
		analyticsHelper = new AnalyticsHelper(context);
	}

	private void callSignIn() {
        Bundle bundle = new Bundle();
        bundle.putString("AUTENTICATION_TYPE", "ACCOUNT_MANAGER");
        Intent i = new Intent(this, MyNumberActivity.class);
        i.putExtras(bundle);
        startActivityForResult(i, AuthenticationManagerActivityHelper.SIGNUP.intValue());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the request code and RESULT_OK must match; a cancel or any other request falls
		// through to the default handler.
		if (requestCode == AuthenticationManagerActivityHelper.SIGNUP.intValue() && resultCode == RESULT_OK) {
			finishLogin(data);
		} else {
			// Passes null in place of the returned data, and the activity is not finished on this
			// path.
			super.onActivityResult(requestCode, resultCode, null);
		}
	}
	
    private void finishLogin(Intent intent) {
        // AccountAuthenticatorActivity delivers this bundle to the account manager when the
        // activity finishes, so it has to be set before finish().
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }
}
