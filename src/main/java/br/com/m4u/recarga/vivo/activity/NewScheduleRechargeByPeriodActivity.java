/*
 * Hosts the screen for scheduling a recharge by period in a NewScheduleRechargeByPeriodFragment.
 * The launching intent may carry Constants.BACK_TO_HOME. When it is true, back first starts
 * HomeActivity with FLAG_ACTIVITY_CLEAR_TOP and then still lets the base class handle back as
 * usual.
 */
package br.com.m4u.recarga.vivo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.api.BaseActivity;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.fragment.NewScheduleRechargeByPeriodFragment;
import br.com.m4u.recarga.vivo.helper.AnalyticsHelper;

public class NewScheduleRechargeByPeriodActivity extends BaseActivity {

    /**
     * False unless the intent explicitly carries a true extra; onCreate reads it on every
     * creation, so it also holds after a recreation.
     */
    private boolean backToHome;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.recargamulti_screen_generic, false);
        // analytics
        analyticsHelper.sendScreen("Recarga Programada por Período", this);

        // The hasExtra check keeps the field's default of false when the extra is absent.
        if (getIntent().hasExtra(Constants.BACK_TO_HOME)) {
            backToHome = getIntent().getBooleanExtra(Constants.BACK_TO_HOME, false);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is added only on first creation, so a recreation does not stack a second
        // copy.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            if (mRechargeBean != null) {
                bundle.putSerializable(Constants.RECHARGE_BEAN, mRechargeBean);
            }
            ft.add(R.id.screenGeneric_content, NewScheduleRechargeByPeriodFragment.newInstance(bundle), "frag");
            ft.commit();
        }
    }

    public void goHome(){
        Intent i = new Intent(NewScheduleRechargeByPeriodActivity.this, HomeActivity.class);
        // CLEAR_TOP removes the activities above an existing HomeActivity in the task, returning
        // the stack to that point instead of stacking a new home on top.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // The analytics event is sent before any navigation happens.
        new AnalyticsHelper(this).sendEventForLabelClickedButtonX("App_Recarga_AlterarCartao", "Voltar");
        if (backToHome) {
            goHome();
        }
        // super still runs after goHome, so this screen is finished as well.
        super.onBackPressed();
    }
}
