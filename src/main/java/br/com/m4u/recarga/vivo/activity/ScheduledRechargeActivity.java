/*
 * Shows a scheduled recharge in a ScheduledRechargeFragment. It uses the drawer layout only when
 * the intent's "showDrawer" extra is true, and sends a screen event on every creation. On first
 * creation it passes the inherited recharge bean and the intent's "requestCode" value to the
 * fragment. A granted call-phone permission resumes actionCallUSSD, which checks the permission
 * again before dialing.
 */
package br.com.m4u.recarga.vivo.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.api.BaseActivity;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.fragment.ScheduledRechargeFragment;
import br.com.m4u.recarga.vivo.helper.AnalyticsHelper;

public class ScheduledRechargeActivity extends BaseActivity {
    /**
     * Read from the intent only on first creation; after a recreation it keeps its default 0,
     * while the fragment keeps its own restored arguments.
     */
    private int mRequestCode;
    public String USSD = "*321";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean showDrawer = getIntent().getBooleanExtra("showDrawer", false);
        int layout = showDrawer ? R.layout.recargamulti_screen_drawer : R.layout.recargamulti_screen_generic;
        super.onCreate(savedInstanceState, layout, showDrawer);

        // analytics
        analyticsHelper.sendScreen("Recarga Programada", this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (savedInstanceState == null) {

            // A missing extra gives 0, which is then passed on to the fragment unchanged.
            mRequestCode = getIntent().getIntExtra("requestCode", 0);

            Bundle bundle = new Bundle();
            if (mRechargeBean != null) {
                bundle.putSerializable(Constants.RECHARGE_BEAN, mRechargeBean);
            }
            bundle.putInt("requestCode", mRequestCode);
            ft.add(R.id.screenGeneric_content, ScheduledRechargeFragment.newInstance(bundle), "frag");
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsHelper helper = new AnalyticsHelper(this);
        helper.sendEventForLabelClickedButtonX("App_Recarga_AlterarCartao", "Voltar");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Constants.REQUEST_CODE_PERMISSION_CALL_PHONE:
                // Only a grant of the first requested permission dials; an empty result array does
                // nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    actionCallUSSD();
            }
                break;
        }
    }

    public void actionCallUSSD(){
        Intent intent = new Intent (Intent.ACTION_CALL);
        // %23 is the percent-encoded '#', so the number dialed is the USSD prefix followed by '#'.
        intent.setData(Uri.parse("tel:"+USSD+"%23"));
        // Returns without dialing if the permission is no longer held, and shows nothing to the
        // user.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        this.startActivity(intent);
    }
}
