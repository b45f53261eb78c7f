/*
 * Hosts the credit card list fragment, with the drawer or plain layout chosen by the "showDrawer"
 * extra, and logs the screen view on every creation. A fresh start passes the recharge bean, when
 * present, and an int request code to the fragment. A granted call-phone permission request makes
 * the screen dial a USSD code, and back presses are logged after the default handling.
 */
package br.com.m4u.recarga.vivo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.api.BaseActivity;
import br.com.m4u.recarga.vivo.bean.RechargeBean;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.fragment.CreditCardListFragment;
import br.com.m4u.recarga.vivo.helper.AnalyticsHelper;

public class CreditCardListActivity extends BaseActivity {

	public String USSD = "*321";

	private int mRequestCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		boolean showDrawer = getIntent().getBooleanExtra("showDrawer",false);
		super.onCreate(savedInstanceState,showDrawer ? R.layout.recargamulti_screen_drawer : R.layout.recargamulti_screen_generic, showDrawer);
		// Logged before the savedInstanceState check, so recreation logs the screen again.
		analyticsHelper.sendScreen("Lista de Cart\u00f5es de Cr\u00e9dito", this);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		if (savedInstanceState == null) {
			// Defaults to 0 when the extra is absent.
			mRequestCode = getIntent().getIntExtra("requestCode", 0);
			
			Bundle bundle = new Bundle();
			if(mRechargeBean != null){
				bundle.putSerializable(Constants.RECHARGE_BEAN, mRechargeBean);
			}
			
			bundle.putInt("requestCode", mRequestCode);
			ft.add(R.id.screenGeneric_content, CreditCardListFragment.newInstance(bundle), "frag").commit();
		}
	}

	/**
	 * Sets only the bean, so the screen opens with the generic layout and requestCode 0.
	 */
	public static void start(Activity context, RechargeBean rechargeBean) {
		final Intent intent = new Intent(context, CreditCardListActivity.class);
		intent.putExtra(Constants.RECHARGE_BEAN, rechargeBean);
		context.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AnalyticsHelper analytics = new AnalyticsHelper(this);
		analytics.sendEventForLabelClickedButtonX("App_Recarga_CartaoCredito", "Voltar");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Dials only for the call-phone request and only when its first result is granted.
		if(requestCode == Constants.REQUEST_CODE_PERMISSION_CALL_PHONE){
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				actionCallUSSD();
			}
		}
	}

	public void actionCallUSSD() throws SecurityException {
		Intent intent = new Intent(Intent.ACTION_CALL);
		// "#" goes in as %23 so the URI parser does not read it as a fragment marker.
		intent.setData(Uri.parse("tel:" + USSD + "%23"));
		startActivity(intent);
	}
}
