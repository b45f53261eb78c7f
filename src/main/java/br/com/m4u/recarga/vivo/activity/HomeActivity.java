/*
 * Hosts the home screen inside the drawer layout. On first creation it adds a HomeFragment and
 * hands it two things: the push access token from the launching intent, when present, and the
 * inherited recharge bean. It can also place a USSD call. A grant for the call-phone request code
 * arrives in onRequestPermissionsResult, which routes it to actionCallUSSD. actionCallUSSD checks
 * the permission again itself, so it is also safe to reach directly.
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
import br.com.m4u.recarga.vivo.fragment.HomeFragment;
import br.com.m4u.recarga.vivo.helper.AnalyticsHelper;

public class HomeActivity extends BaseActivity {

    public static final String FRAGMENT_TO_OPEN = "fragment_to_open";
    /**
     * One key serves both to read the token from the launching intent and to store it in the
     * fragment's argument bundle.
     */
    public static final String PUSH_ACCESS_TOKEN = "push_access_token";
    public static final int HOME_FRAGMENT = 0;
    /**
     * USSD prefix; actionCallUSSD appends %23, the percent-encoded '#', so the dialed string is
     * this prefix followed by '#'.
     */
    public String USSD = "*321";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.recargamulti_screen_drawer, true);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores the tagged fragment, so adding it again would stack a second copy.
        if(savedInstanceState == null) {
            Bundle bundle = new Bundle();
            if (getIntent().getStringExtra(PUSH_ACCESS_TOKEN) != null){
                bundle.putString(PUSH_ACCESS_TOKEN,getIntent().getStringExtra(PUSH_ACCESS_TOKEN));
            }
            if (mRechargeBean != null) {
                bundle.putSerializable(Constants.RECHARGE_BEAN, mRechargeBean);
            }
            ft.add(R.id.screenGeneric_content, HomeFragment.newInstance(bundle), "frag");
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The base class handles back first; the analytics event is sent afterwards, while the
        // activity is already finishing.
        super.onBackPressed();
        AnalyticsHelper helper = new AnalyticsHelper(this);
        helper.sendEventForLabelClickedButtonX("App_Recarga_AlterarCartao", "Voltar");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Constants.REQUEST_CODE_PERMISSION_CALL_PHONE:
                // An empty result array means the request was interrupted, so only a grant of the
                // first, and only, requested permission dials.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    actionCallUSSD();
                }
                break;
        }
    }

    public void actionCallUSSD(){
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:"+USSD+"%23"));
        // Dials only while CALL_PHONE is held, because ACTION_CALL without it throws a
        // SecurityException; otherwise the intent is dropped with no message.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)) == PackageManager.PERMISSION_GRANTED) {
            this.startActivity(intent);
        }
    }
}
