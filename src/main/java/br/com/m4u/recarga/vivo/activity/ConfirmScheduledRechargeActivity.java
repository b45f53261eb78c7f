/*
 * Hosts the scheduled-recharge confirmation fragment in the generic layout and passes it the
 * recharge bean, when present, together with an int request code. The screen has two launchers:
 * start() sets only the bean, while startFromBaseUnica() also sets the request code. A granted
 * call-phone permission request makes it dial a USSD code, and back presses are logged after the
 * default handling.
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
import br.com.m4u.recarga.vivo.fragment.ConfirmScheduledRechargeFragment;
import br.com.m4u.recarga.vivo.helper.AnalyticsHelper;

public class ConfirmScheduledRechargeActivity extends BaseActivity {

	public String USSD = "*321";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.recargamulti_screen_generic, false);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		if (savedInstanceState == null) {
			ConfirmScheduledRechargeFragment fragment = ConfirmScheduledRechargeFragment.newInstance();

			Bundle bundle = new Bundle();
			if(mRechargeBean != null){
				bundle.putSerializable(Constants.RECHARGE_BEAN, mRechargeBean);
			}
			// Defaults to 0 when the screen was opened through start(), which never sets this
			// extra.
			int  requestCode = getIntent().getIntExtra("requestCode", 0);
			bundle.putInt("requestCode",requestCode);
			fragment.setArguments(bundle);
			ft.add(R.id.screenGeneric_content, fragment, "frag").commit();
		}
	}

	/**
	 * Sets only the bean, so the fragment receives requestCode 0.
	 */
	public static void start(Activity context, RechargeBean rechargeBean) {
		final Intent intent = new Intent(context, ConfirmScheduledRechargeActivity.class);
		intent.putExtra(Constants.RECHARGE_BEAN, rechargeBean);
		context.startActivity(intent);
	}

	/**
	 * Adds the caller's request code as an int extra, which onCreate forwards to the fragment
	 * under the same key.
	 */
	public static void startFromBaseUnica(Activity context, RechargeBean rechargeBean, int requestCode) {
		final Intent intent = new Intent(context, ConfirmScheduledRechargeActivity.class);
		intent.putExtra(Constants.RECHARGE_BEAN, rechargeBean);
		intent.putExtra("requestCode", requestCode);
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
		// Dials only when the first result of the call-phone request is granted; an empty array,
		// as from a cancelled request, is ignored.
		if(requestCode == Constants.REQUEST_CODE_PERMISSION_CALL_PHONE)
		{
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				actionCallUSSD();
			}
		}
	}

	public void actionCallUSSD(){
		Intent intent = new Intent(Intent.ACTION_CALL);
		// The code's closing "#" is percent-encoded as %23 so the tel URI keeps it as part of the
		// number.
		intent.setData(Uri.parse("tel:" + USSD + "%23"));
		startActivity(intent);

	}
}
