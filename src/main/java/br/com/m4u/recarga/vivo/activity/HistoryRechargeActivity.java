/*
 * Shows the recharge history fragment in the drawer layout, with an empty argument bundle. On a
 * fresh start it logs the screen to analytics and attaches an MD5 hash of the customer's phone
 * number when one is available. A granted call-phone permission request makes the screen dial a
 * USSD code.
 */
package br.com.m4u.recarga.vivo.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.api.BaseActivity;
import br.com.m4u.recarga.vivo.bean.HomeBean;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.fragment.HistoryRechargeFragment;
import br.com.m4u.recarga.vivo.helper.StringHelper;

public class HistoryRechargeActivity extends BaseActivity {

	public String USSD = "*321";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.recargamulti_screen_drawer, true);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Loaded before the savedInstanceState check, so mHomeBean is refreshed on every creation,
		// including recreation.
		mHomeBean= HomeBean.getInstance(this);
		if (savedInstanceState == null) {
			
			Bundle bundle = new Bundle();
			// The screen is logged on every fresh start; the MD5 hash is added only when the home
			// bean, its customer and the msisdn are all non-null, so the raw number is never sent.
			if(mHomeBean != null && mHomeBean.customer != null) {
                if(mHomeBean.customer.msisdn != null){
                    String hashMsisdn = StringHelper.md5(mHomeBean.customer.msisdn);
                    analyticsHelper.sendScreen("Hist\u00f3rico de Recarga", hashMsisdn, this);
                }else{
                    analyticsHelper.sendScreen("Hist\u00f3rico de Recarga", this);
                }
            }else{
                analyticsHelper.sendScreen("Hist\u00f3rico de Recarga", this);
            }
			ft.add(R.id.screenGeneric_content, HistoryRechargeFragment.newInstance(bundle), "frag").commit();
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Dials only when the first result of the call-phone request is granted; an empty result
		// array does nothing.
		if(requestCode == Constants.REQUEST_CODE_PERMISSION_CALL_PHONE){
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				actionCallUSSD();
			}
		}
	}

	public void actionCallUSSD() {
		Intent intent = new Intent(Intent.ACTION_CALL);
		// "#" is percent-encoded as %23 so it is kept in the dialed number.
		intent.setData(Uri.parse("tel:" + USSD + "%23"));
		startActivity(intent);
	}
}
