/*
 * Shows the number-authentication fragment in the generic layout without a drawer and hides the
 * action bar. The inherited isInForeground flag is true between onStart and onStop.
 */
package br.com.m4u.recarga.vivo.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.api.BaseActivity;
import br.com.m4u.recarga.vivo.fragment.AuthenticationFragment;

public class AuthenticationActivity extends BaseActivity {

	@Override
	protected void onStart() {
		super.onStart();
		// Set after super.onStart, so the flag is true only while the activity is started.
		isInForeground = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.recargamulti_screen_generic, false);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		if (savedInstanceState == null) {
			ft.add(R.id.screenGeneric_content, AuthenticationFragment.newInstance(), "frag").commit();
		}
		// Sent after the fragment transaction is committed, on every creation including
		// recreation.
		analyticsHelper.sendScreen("Informe o N\u00famero Vivo", this);
		getSupportActionBar().hide();
	}

	@Override
	protected void onStop() {
		super.onStop();
		isInForeground = false;
	}
}
