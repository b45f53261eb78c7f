/*
 * Hosts UserCreditCardListFragment in a drawer or generic layout and reports a screen view to
 * analytics. On first creation it passes the fragment the inherited mRechargeBean and the
 * "requestCode" extra. start() builds the launching intent with the recharge bean extra. Pressing
 * back also reports a "Voltar" event.
 */
package br.com.m4u.recarga.vivo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.api.BaseActivity;
import br.com.m4u.recarga.vivo.bean.RechargeBean;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.fragment.UserCreditCardListFragment;
import br.com.m4u.recarga.vivo.helper.AnalyticsHelper;

public class UserCreditCardListActivity extends BaseActivity {

	private int mRequestCode;
	
	/**
	 * Lint's missing-super warning is suppressed because the three-argument super.onCreate
	 * overload is called instead of onCreate(Bundle).
	 */
	@Override
    @SuppressLint("MissingSuperCall")
	protected void onCreate(Bundle savedInstanceState) {

		// Indica se deve ou não usar o Drawer Menu
		boolean showDrawer = getIntent().getBooleanExtra("showDrawer", false);
		
		super.onCreate(savedInstanceState, 
				showDrawer ? R.layout.recargamulti_screen_drawer : R.layout.recargamulti_screen_generic, 
				showDrawer);

		
		analyticsHelper.sendScreen("Lista de Cart\u00f5es de Cr\u00e9dito", this);
		
		// A transaction is started on every creation but committed only on the first, so restored
		// instances keep their existing fragment.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		
		if (savedInstanceState == null) {
			
			// Defaults to 0 when absent, as with start(), which sets no "requestCode" extra.
			mRequestCode = getIntent().getIntExtra("requestCode", 0);

			final Bundle bundle = new Bundle();
			// The bean is left out of the bundle when null rather than stored as a null entry.
			if(mRechargeBean != null) {
				bundle.putSerializable(Constants.RECHARGE_BEAN, mRechargeBean);
			}
			bundle.putInt("requestCode", mRequestCode);
			
			fragmentTransaction.add(R.id.screenGeneric_content, UserCreditCardListFragment.newInstance(bundle), "frag").commit();
		}
	}

	public static void start(Activity act, RechargeBean rechargeBean) {
		Intent intent = new Intent(act, UserCreditCardListActivity.class);
		intent.putExtra(Constants.RECHARGE_BEAN, rechargeBean);
		act.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sent after super.onBackPressed(), which may already have begun finishing the activity.
		new AnalyticsHelper(this).sendEventForLabelClickedButtonX("App_Recarga_CartaoCredito", "Voltar");
	}

}
