/*
 * Shows the outcome of a recharge. start() packs the recharge bean, an HTTP-style result code and
 * the result bean into the intent. onCreate reads them back and forwards them to a
 * RechargeResultFragment, together with the inherited home and recharge beans. The result code
 * decides which analytics event back sends. Back and the toolbar home button both return to
 * HomeActivity with FLAG_ACTIVITY_CLEAR_TOP. The inherited analytics strategy is replaced by one
 * whose callbacks do nothing. Once the call permission is granted, the screen can place a phone
 * call to a fixed number.
 */
package br.com.m4u.recarga.vivo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import java.net.HttpURLConnection;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.api.AnalyticsStrategy;
import br.com.m4u.recarga.vivo.activity.api.BaseActivity;
import br.com.m4u.recarga.vivo.bean.RechargeBean;
import br.com.m4u.recarga.vivo.bean.RechargeResultBean;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.fragment.RechargeResultFragment;
import br.com.m4u.recarga.vivo.helper.AnalyticsHelper;

public class RechargeResultActivity extends BaseActivity {

    private RechargeResultBean mRechargeResultBean;
    /**
     * Defaults to HTTP 500, so a launch without the "rechargeResult" extra counts as a failure;
     * only 200 counts as success in onBackPressed.
     */
    private int mResult = HttpURLConnection.HTTP_INTERNAL_ERROR;
    /**
     * Dialed exactly as written, with no trailing %23 appended.
     */
    public String URA = "*7000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.recargamulti_screen_generic, false);
        // Replaces the inherited mAnalyticsStrategy with the no-op implementation defined at the
        // end of this class.
        mAnalyticsStrategy = new RechargeResultAnalyticsStrategyImp();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The extras are read on every creation, so after a recreation back still reports the
        // right event; the fragment is added only on first creation.
        if (getIntent().hasExtra(Constants.RECHARGE_RESULT_BEAN)) {
            mRechargeResultBean = (RechargeResultBean) getIntent().getSerializableExtra(Constants.RECHARGE_RESULT_BEAN);
        }

        if (getIntent().hasExtra("rechargeResult")) {
            mResult = getIntent().getIntExtra("rechargeResult", HttpURLConnection.HTTP_INTERNAL_ERROR);
        }

        if (savedInstanceState == null) {

            Bundle bundle = new Bundle();

            if (mHomeBean != null) {
                bundle.putParcelable(Constants.HOME_BEAN, mHomeBean);
            }

            if (mRechargeBean != null) {
                bundle.putSerializable(Constants.RECHARGE_BEAN, mRechargeBean);
            }

            if (mRechargeResultBean != null) {
                bundle.putSerializable(Constants.RECHARGE_RESULT_BEAN, mRechargeResultBean);
            }

            // Always added, even when the extra was absent, so the fragment receives either the
            // launch value or the 500 default.
            bundle.putSerializable("rechargeResult", mResult);

            ft.add(R.id.screenGeneric_content, RechargeResultFragment.newInstance(bundle), "frag");
            ft.commit();
        }

    }

    /**
     * These are the extras onCreate reads back. result is an HTTP status, where 200 means success
     * and anything else is shown and logged as an error.
     */
    public static void start(Activity activity, RechargeBean bean, int result, RechargeResultBean resultBean) {
        Intent i = new Intent(activity, RechargeResultActivity.class);
        i.putExtra(Constants.RECHARGE_BEAN, bean);
        i.putExtra("rechargeResult", result);
        // A null resultBean still creates the key, so hasExtra is true but the read yields null,
        // which the null check before bundling skips.
        i.putExtra(Constants.RECHARGE_RESULT_BEAN, resultBean);
        activity.startActivity(i);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Example: result 200 logs App_Recarga_Sucesso; 500, 404 or the missing-extra default all
        // log App_Recarga_Erro.
        if (mResult == HttpURLConnection.HTTP_OK) {
            AnalyticsHelper helper = new AnalyticsHelper(this);
            helper.sendEventForLabelClickedButtonX("App_Recarga_Sucesso", "Voltar");
        } else {
            AnalyticsHelper helper = new AnalyticsHelper(this);
            helper.sendEventForLabelClickedButtonX("App_Recarga_Erro", "Voltar");
        }

        // HomeActivity is started even though super.onBackPressed() has already finished this
        // screen, so back always lands on home.
        goHome();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar up button goes home and then still falls through to the base handler.
        if (item.getItemId() == android.R.id.home) {
            goHome();
        }

        return super.onOptionsItemSelected(item);
    }

    public void goHome(){
        Intent i = new Intent(RechargeResultActivity.this, HomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Constants.REQUEST_CODE_PERMISSION_CALL_PHONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    actionCallUSSD();
                }
                break;
        }
    }

    /**
     * Declares SecurityException because ACTION_CALL throws it without CALL_PHONE; in this class
     * it is reached only from the grant branch above.
     */
    public void actionCallUSSD() throws SecurityException {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + URA));
        RechargeResultActivity.this.startActivity(intent);
    }

    /**
     * Its start and stop callbacks make no analytics calls for this screen.
     */
    private class RechargeResultAnalyticsStrategyImp implements AnalyticsStrategy {

        @Override
        public void onStart(Activity activity) {
        }

        @Override
        public void onStop(Activity activity) {
        }
    }

}
