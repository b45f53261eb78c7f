/*
 * Hosts TermsAgreementFragment inside either the drawer layout or the generic layout, chosen by
 * the boolean "showDrawer" extra, which defaults to false.
 */
package br.com.m4u.recarga.vivo.activity;

import android.os.Bundle;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.api.BaseActivity;
import br.com.m4u.recarga.vivo.fragment.TermsAgreementFragment;

public class TermsAgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Indica se deve ou não usar o Drawer Menu
		boolean showDrawer = getIntent().getBooleanExtra("showDrawer", false);
		
		super.onCreate(savedInstanceState, 
				showDrawer ? R.layout.recargamulti_screen_drawer : R.layout.recargamulti_screen_generic, 
				showDrawer);

		// On recreation the fragment manager restores the existing fragment, so adding only on a
		// fresh start avoids a duplicate "frag".
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
				.add(R.id.screenGeneric_content, new TermsAgreementFragment(), "frag")
				.commit();
		}
	}
}
