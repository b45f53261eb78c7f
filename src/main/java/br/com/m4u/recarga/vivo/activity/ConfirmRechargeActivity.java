/*
 * Hosts the recharge confirmation fragment in the generic layout and gives it the recharge bean,
 * when one is present, as its argument. The static start() overloads launch the screen with the
 * bean and an optional bundle of extra entries. A granted call-phone permission request makes the
 * screen dial a USSD code. Pressing back runs the default handling first and then logs an
 * analytics event.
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
import br.com.m4u.recarga.vivo.fragment.ConfirmRechargeFragment;
import br.com.m4u.recarga.vivo.helper.AnalyticsHelper;

public class ConfirmRechargeActivity extends BaseActivity {

	public String USSD = "*321";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.recargamulti_screen_generic, false);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		if (savedInstanceState == null) {
			ConfirmRechargeFragment fragment = ConfirmRechargeFragment.newInstance();

			Bundle bundle = new Bundle();
			// A null bean is left out, so the fragment then receives an empty argument bundle.
			if(mRechargeBean != null){
				bundle.putSerializable(Constants.RECHARGE_BEAN, mRechargeBean);
			}
			
			fragment.setArguments(bundle);
			ft.add(R.id.screenGeneric_content, fragment, "frag").commit();
		}
	}
	
	public static void start(Activity context, RechargeBean rechargeBean) {
		// Passes a null bundle, which the three-argument form skips.
		start(context,rechargeBean,null);
	}

	public static void start(Activity context, RechargeBean rechargeBean, Bundle bnd) {
		final Intent intent = new Intent(context, ConfirmRechargeActivity.class);
		intent.putExtra(Constants.RECHARGE_BEAN, rechargeBean);
		// Extra entries are merged after the bean is set; a bundle that holds its own
		// RECHARGE_BEAN key replaces the bean.
		if (bnd!= null){
			intent.putExtras(bnd);
		}
		context.startActivity(intent);
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AnalyticsHelper analytics = new AnalyticsHelper(this);
		analytics.sendEventForLabelClickedButtonX("App_Recarga_AlterarCartao", "Voltar");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Dials only for the call-phone request and only when its first result is granted; an
		// empty result array does nothing.
		if(requestCode == Constants.REQUEST_CODE_PERMISSION_CALL_PHONE){
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				actionCallUSSD();
			}
		}
	}

	public void actionCallUSSD() throws SecurityException {
		Intent intent = new Intent(Intent.ACTION_CALL);
		// "#" is sent as %23 so it stays part of the number and does not start a URI fragment.
		intent.setData(Uri.parse("tel:" + USSD + "%23"));
		startActivity(intent);
	}
}
