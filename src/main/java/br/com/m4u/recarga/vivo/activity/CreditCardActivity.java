/*
 * Hosts the credit card fragment and picks the drawer or plain layout from the "showDrawer" extra.
 * On a fresh start it copies the recharge bean, an optional card to exclude, an analytics
 * category, a card position, a request code and a last-card flag from the intent into the
 * fragment's arguments, leaving out the null objects. A granted call-phone permission request
 * makes it dial a USSD code, and back presses are logged after the default handling.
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
import br.com.m4u.recarga.vivo.bean.CreditCardBean;
import br.com.m4u.recarga.vivo.bean.RechargeBean;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.fragment.CreditCardFragment;
import br.com.m4u.recarga.vivo.helper.AnalyticsHelper;

public class CreditCardActivity extends BaseActivity {

	/**
	 * These four fields are filled only on a fresh start; after recreation they keep their
	 * defaults (null or 0) while the fragment keeps its own arguments.
	 */
	private String eventCategory;
	private CreditCardBean mCreditCard;
	private int mPositionCreditCard;
	private int mRequestCode;
	
	public String USSD = "*321";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		boolean showDrawer = getIntent().getBooleanExtra("showDrawer",false);
		super.onCreate(savedInstanceState, showDrawer ? R.layout.recargamulti_screen_drawer : R.layout.recargamulti_screen_generic, showDrawer);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		if (savedInstanceState == null) {
			// Both ints default to 0 when the caller leaves them out.
			mRequestCode = getIntent().getIntExtra("requestCode",0);
			mPositionCreditCard = getIntent().getIntExtra("creditcardposition",0);
			// Null when no card was passed; the null check below then omits the key from the
			// arguments.
			mCreditCard = (CreditCardBean) getIntent().getSerializableExtra(Constants.CREDIT_CARD_TO_BE_EXCLUDED);
			eventCategory = getIntent().getStringExtra(Constants.CATEGORY_CREDIT_CARD);

			Bundle bundle = new Bundle();
			if(mRechargeBean != null){
				bundle.putSerializable(Constants.RECHARGE_BEAN, mRechargeBean);
			}

			if(mCreditCard != null){
				bundle.putSerializable(Constants.CREDIT_CARD_TO_BE_EXCLUDED, mCreditCard);
			}

			if(eventCategory != null){
				// A String is Serializable, so putSerializable stores the category under the same
				// key the intent used.
				bundle.putSerializable(Constants.CATEGORY_CREDIT_CARD, eventCategory);
			}

			bundle.putInt("creditcardposition", mPositionCreditCard);
			bundle.putInt("requestCode", mRequestCode);
			// Defaults to false, so the fragment treats the card as not the last one unless the
			// caller says so.
			bundle.putBoolean(Constants.CREDIT_CARD_IS_LAST, getIntent().getBooleanExtra(Constants.CREDIT_CARD_IS_LAST, false));
			
			ft.add(R.id.screenGeneric_content, CreditCardFragment.newInstance(bundle), "frag").commit();
		}
	}

	/**
	 * Sets only the bean, so the fragment gets position 0, requestCode 0, no card to exclude, no
	 * category and a last-card flag of false.
	 */
	public static void start(Activity context, RechargeBean rechargeBean) {
		final Intent intent = new Intent(context, CreditCardActivity.class);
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
		// Dials only when the first result of the call-phone request is granted; an empty result
		// array does nothing.
		if(requestCode == Constants.REQUEST_CODE_PERMISSION_CALL_PHONE){
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				actionCallUSSD();
			}
		}
	}

	/**
	 * Requires the CALL_PHONE permission, so a call made before it is granted can throw
	 * SecurityException.
	 */
	public void actionCallUSSD() throws SecurityException {
		Intent intent = new Intent(Intent.ACTION_CALL);
		// Encodes "#" as %23; "*321" becomes "tel:*321%23".
		intent.setData(Uri.parse("tel:" + USSD + "%23"));
		startActivity(intent);
	}
}
