/*
 * Hosts the account fragment, choosing the drawer or the plain layout from the "showDrawer" extra
 * and passing the recharge bean and two boolean flags to the fragment as arguments. A granted
 * call-phone permission request makes the screen dial a USSD code through an ACTION_CALL intent.
 * Pressing back runs the default handling first and then logs a button event to analytics.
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
import br.com.m4u.recarga.vivo.fragment.AccountFragment;
import br.com.m4u.recarga.vivo.helper.AnalyticsHelper;

public class AccountActivity extends BaseActivity {

    private boolean isEditAccount;
    
    public String USSD = "*321";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		boolean showDrawer = getIntent().getBooleanExtra("showDrawer",false);
		// showDrawer defaults to false, so callers that omit the extra, such as start(), get the
		// generic layout without a drawer.
		super.onCreate(savedInstanceState, showDrawer ? R.layout.recargamulti_screen_drawer : R.layout.recargamulti_screen_generic, showDrawer);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		if (savedInstanceState == null) {
			// Read only on a fresh start; after recreation the field stays false while the
			// fragment keeps its original arguments.
			isEditAccount = getIntent().getBooleanExtra("editaccount", false);

			Bundle bundle = new Bundle();
			
			if(mRechargeBean != null){
				bundle.putSerializable(Constants.RECHARGE_BEAN, mRechargeBean);
			}
        	bundle.putBoolean("editaccount", isEditAccount);
        	// start() stores its boolean under "requestCode", so that value reaches the fragment
        	// through this key rather than through "editaccount".
        	bundle.putBoolean("requestCode", getIntent().getBooleanExtra("requestCode", false));
		    
			ft.add(R.id.screenGeneric_content, AccountFragment.newInstance(bundle), "frag").commit();
		}
	}

    /**
     * Launches this screen with the recharge bean; the editaccount argument is sent as the
     * "requestCode" boolean extra, and no "showDrawer" extra is set.
     */
    public static void start(Activity context, RechargeBean rechargeBean, boolean editaccount) {
        final Intent intent = new Intent(context, AccountActivity.class);
        intent.putExtra(Constants.RECHARGE_BEAN, rechargeBean);
        intent.putExtra("requestCode", editaccount);
        context.startActivity(intent);
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	AnalyticsHelper analytics = new AnalyticsHelper(this);
    	analytics.sendEventForLabelClickedButtonX("App_Recarga_DadosPessoais", "Voltar");
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Dials only after the call-phone request comes back with its first result granted; an
		// empty result array, as from a cancelled request, does nothing.
		if(requestCode == Constants.REQUEST_CODE_PERMISSION_CALL_PHONE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				actionCallUSSD();
			}
		}
	}

	/**
	 * ACTION_CALL needs the CALL_PHONE permission, so this can throw SecurityException if it is
	 * called before that permission is granted.
	 */
	public void actionCallUSSD() throws SecurityException {
		Intent intent = new Intent(Intent.ACTION_CALL);
		// The trailing "#" of the USSD code is percent-encoded as %23 because a raw # would start
		// a URI fragment; "*321" becomes "tel:*321%23".
		intent.setData(Uri.parse("tel:" + USSD + "%23"));
		startActivity(intent);
	}
}
