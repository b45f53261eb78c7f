/*
 * Hosts a card-list fragment variant, with the drawer or plain layout chosen by "showDrawer", and
 * logs the screen on every creation. On a fresh start it copies the recharge bean, a credit card
 * bean and an int request code from the intent into the fragment's arguments. Back presses run the
 * default handling, log an analytics event and then call finish().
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
import br.com.m4u.recarga.vivo.fragment.CreditCardListWithBaseUnicaFragment;
import br.com.m4u.recarga.vivo.helper.AnalyticsHelper;

public class CreditCardListWithBaseUnicaActivity extends BaseActivity {

	private int mRequestCode;
	
	@Override
	@SuppressLint("MissingSuperCall")
	protected void onCreate(Bundle savedInstanceState) {
		boolean showDrawer = getIntent().getBooleanExtra("showDrawer",false);
		super.onCreate(savedInstanceState,showDrawer ? R.layout.recargamulti_screen_drawer : R.layout.recargamulti_screen_generic, showDrawer);

        analyticsHelper.sendScreen("Lista de Cart\u00f5es de Cr\u00e9dito", this);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		if (savedInstanceState == null) {
			// Defaults to 0 when the caller does not supply it.
			mRequestCode = getIntent().getIntExtra("requestCode", 0);
			
			Bundle bundle = new Bundle();
			if(mRechargeBean != null){
				bundle.putSerializable(Constants.RECHARGE_BEAN, mRechargeBean);
			}
			
			// This put comes after the conditional one and uses the same key, so the intent's
			// RECHARGE_BEAN extra is what the fragment receives, and it is null if absent.
			bundle.putSerializable(Constants.RECHARGE_BEAN, getIntent().getSerializableExtra(Constants.RECHARGE_BEAN));
			// Null when the caller passed no card; in that case the key maps to null.
			bundle.putSerializable(Constants.CREDIT_CARD_BEAN, getIntent().getSerializableExtra(Constants.CREDIT_CARD_BEAN));
			bundle.putInt("requestCode", mRequestCode);
			ft.add(R.id.screenGeneric_content, CreditCardListWithBaseUnicaFragment.newInstance(bundle), "frag").commit();
		}
	}
	
	/**
	 * Sets only the bean, so the fragment gets a null card bean and requestCode 0.
	 */
	public static void start(Activity context, RechargeBean rechargeBean) {
		final Intent intent = new Intent(context, CreditCardListWithBaseUnicaActivity.class);
		intent.putExtra(Constants.RECHARGE_BEAN, rechargeBean);
		context.startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AnalyticsHelper analytics = new AnalyticsHelper(this);
		analytics.sendEventForLabelClickedButtonX("App_Recarga_CartaoCredito", "Voltar");
		finish();
	}
}
