/*
 * Shows the recharge amount choices in a RechargeValuesFragment, using the generic layout without
 * a drawer. Callers open it through start(), which puts the recharge bean in the intent under
 * Constants.RECHARGE_BEAN. On first creation the inherited mRechargeBean, when set, is passed on
 * to the fragment.
 */
package br.com.m4u.recarga.vivo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.api.BaseActivity;
import br.com.m4u.recarga.vivo.bean.RechargeBean;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.fragment.RechargeValuesFragment;

public class RechargeValuesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.recargamulti_screen_generic, false);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The fragment is added only on first creation; after a recreation the restored fragment
        // keeps its arguments.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            if (mRechargeBean != null) {
                bundle.putSerializable(Constants.RECHARGE_BEAN, mRechargeBean);
            }
            ft.add(R.id.screenGeneric_content, RechargeValuesFragment.newInstance(bundle), "frag");
            ft.commit();
        }
    }

    /**
     * Launches from any activity; a null bean is still stored under the key and simply yields null
     * when read.
     */
    public static void start(Activity activity, RechargeBean rechargeBean) {
        Intent i = new Intent(activity, RechargeValuesActivity.class);
        i.putExtra(Constants.RECHARGE_BEAN, rechargeBean);
        activity.startActivity(i);
    }
}
