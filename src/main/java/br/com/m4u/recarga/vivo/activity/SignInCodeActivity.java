/*
 * Shows the screen where the user types the access code received by SMS. Both start() variants put
 * the number and the authentication URL into the intent under the same two keys. onCreate reads
 * them back on every creation and hands them to a SignInCodeFragment on first creation. It also
 * sends a screen event, tagged with StringHelper.md5 of the number when one is present. Back runs
 * the base handling, logs an event and then calls the inherited logoutAcconut.
 */
package br.com.m4u.recarga.vivo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.api.BaseActivity;
import br.com.m4u.recarga.vivo.fragment.SignInCodeFragment;
import br.com.m4u.recarga.vivo.helper.AnalyticsHelper;
import br.com.m4u.recarga.vivo.helper.StringHelper;

public class SignInCodeActivity extends BaseActivity {

    private static final String TAG = "SignInCodeActivity";
    private String mUrl;
    private String mMsisdn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.recargamulti_screen_generic, false);

        // getExtras() is dereferenced directly, so the activity must be started with extras, as
        // both start() methods do; a missing key just yields null.
        mUrl = getIntent().getExtras().getString("br.com.bellalio.recarga.multi.EXTRA_REQUEST_SMS_AUTH_URL");
        mMsisdn = getIntent().getExtras().getString("br.com.bellalio.recarga.multi.EXTRA_SMS_MSISDN");

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (savedInstanceState == null) {
            ft.add(R.id.screenGeneric_content, SignInCodeFragment.newInstance(mMsisdn, mUrl), "frag");
            ft.commit();
        }

        // Without a number, the event is sent without the extra hashed value.
        if (mMsisdn != null) {
            // The raw number is not passed to analytics; only the value from StringHelper.md5 is.
            analyticsHelper.sendScreen("Validação do Código de Acesso", StringHelper.md5(mMsisdn), this);
        } else {
            analyticsHelper.sendScreen("Validação do Código de Acesso", this);
        }
    }

    public static void start(Activity activity, String msisdn, String url) {
        // The application context only names the target component; the launch itself still goes
        // through the given activity.
        Intent intent = new Intent(activity.getApplicationContext(), SignInCodeActivity.class);
        intent.putExtra("br.com.bellalio.recarga.multi.EXTRA_REQUEST_SMS_AUTH_URL", url);
        intent.putExtra("br.com.bellalio.recarga.multi.EXTRA_SMS_MSISDN", msisdn);
        activity.startActivity(intent);
    }

    public static void start(Fragment fragment, String msisdn, String url) {
        // Does nothing when the fragment is null or detached, because building the intent needs
        // its activity as context.
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), SignInCodeActivity.class);
        intent.putExtra("br.com.bellalio.recarga.multi.EXTRA_SMS_MSISDN", msisdn);
        intent.putExtra("br.com.bellalio.recarga.multi.EXTRA_REQUEST_SMS_AUTH_URL", url);
        // Started for a result with request code 2, so the result returns to this fragment's
        // onActivityResult.
        fragment.startActivityForResult(intent, 2);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        AnalyticsHelper helper = new AnalyticsHelper(this);
        helper.sendEventForLabelClickedButtonX("App_Recarga_CodigoAcesso", "Voltar");
        // Runs after the base class has handled back, so logoutAcconut is called on every back
        // press from this screen.
        logoutAcconut();
    }
}
