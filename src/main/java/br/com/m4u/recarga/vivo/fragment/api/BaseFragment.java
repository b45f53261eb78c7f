/*
 * Gives subclass fragments the hosting activity, the home and balance singletons and an analytics
 * helper. It also offers two shared actions: matching an error code against a fixed list of
 * payment-unauthorized codes, and logging the user out to the number screen. The references are
 * refreshed in onAttach, which must run before subclasses use them.
 */
package br.com.m4u.recarga.vivo.fragment.api;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import br.com.m4u.recarga.vivo.activity.MyNumberActivity;
import br.com.m4u.recarga.vivo.bean.BalanceBean;
import br.com.m4u.recarga.vivo.bean.HomeBean;
import br.com.m4u.recarga.vivo.helper.AdwordsHelper;
import br.com.m4u.recarga.vivo.helper.AnalyticsHelper;
import br.com.m4u.recarga.vivo.util.AccountUtil;

public class BaseFragment extends Fragment {

    protected AnalyticsHelper analyticsHelper;
    protected AdwordsHelper adwordsHelper;

    private int[] errorCodesToPaymentUnauthorized = {
            6,
            301,
            302,
            303,
            315,
            316
    };

    protected Activity activity;
    /**
     * These initializers run at construction, before onAttach, so activity is still null when
     * getInstance is called here. onAttach fetches again only if the result was null.
     */
    protected HomeBean mHomeBean = HomeBean.getInstance(activity);
    protected BalanceBean mBalanceBean = BalanceBean.getInstance(activity);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if(mHomeBean == null) {
            mHomeBean = HomeBean.getInstance(activity);
        }
        if(mBalanceBean == null) {
            mBalanceBean = BalanceBean.getInstance(activity);
        }
        if(analyticsHelper == null) {
            analyticsHelper = new AnalyticsHelper(activity);
        }
    }

    /**
     * Linear scan over the six codes: 301 returns true and 300 returns false. The long argument is
     * compared against the int entries after widening.
     */
    public boolean errorPaymentUnauthorized(long errorCode) {
        int size = errorCodesToPaymentUnauthorized.length;
        for (int i = 0; i < size; i++) {
            if (errorCode == errorCodesToPaymentUnauthorized[i]) {
                return true;
            }
        }
        return false;
    }

    public void logoutAccount() {
        AccountUtil.logout(getContext());
        startActivity(new Intent(getContext(), MyNumberActivity.class));
        // Finishing the host keeps Back from returning to it after logout. This relies on onAttach
        // having set activity.
        activity.finish();
    }

    /**
     * Does nothing here; a subclass that needs the flag must override it.
     */
    public void notifyCallback(boolean b){}
}
