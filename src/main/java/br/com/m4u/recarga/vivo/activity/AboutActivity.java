/*
 * Shows the about screen in the drawer layout, reports the screen view to analytics, and adds the
 * about fragment into the shared content container.
 */
package br.com.m4u.recarga.vivo.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.api.BaseActivity;
import br.com.m4u.recarga.vivo.fragment.AboutFragment;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.recargamulti_screen_drawer, true);
		analyticsHelper.sendScreen("Sobre o Aplicativo", this);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// Only adds the fragment on a fresh start; after recreation the fragment manager restores
		// the existing "frag" fragment, and adding again would stack a duplicate.
		if (savedInstanceState == null) {
			ft.add(R.id.screenGeneric_content, AboutFragment.newInstance(), "frag").commit();
		}
	}
	
}
