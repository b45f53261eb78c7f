/*
 * Shows the screen where the user enters their number, in a MyNumberFragment whose arguments
 * AuthenticationManagerActivityHelper builds from the launching intent. It uses the generic layout
 * without a drawer and hides the action bar. On every creation it sends a screen analytics event
 * and asks for the phone-call permission right away.
 */
package br.com.m4u.recarga.vivo.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.api.BaseActivity;
import br.com.m4u.recarga.vivo.fragment.MyNumberFragment;
import br.com.m4u.recarga.vivo.helper.AuthenticationManagerActivityHelper;

public class MyNumberActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.recargamulti_screen_generic, false);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The fragment is added only on first creation, so a recreation keeps the restored one
        // instead of adding a duplicate.
        if (savedInstanceState == null) {
            ft.add(R.id.screenGeneric_content, MyNumberFragment.newInstance(AuthenticationManagerActivityHelper.buildBundle(getIntent())), "frag");
            ft.commit();
        }

        // analytics
        analyticsHelper.sendScreen("Informe o Número Vivo", this);

        getSupportActionBar().hide();

        getPermissionCall();
    }

    /**
     * Asks for CALL_PHONE only when it is missing and Android says no rationale is due. When a
     * rationale should be shown, nothing is requested here. The result comes back under request
     * code 0.
     */
    private void getPermissionCall() {
        // Permissão para enviar código USSD
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CALL_PHONE)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        0);
            }
        }
    }
}
