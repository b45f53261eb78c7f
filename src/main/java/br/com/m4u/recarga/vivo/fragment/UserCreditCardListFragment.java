/*
 * Shows the customer's associated credit cards. onCreateView builds AppFragment over the content
 * layout and starts a load; AppHttpFacade fetches the card list and calls back CreditCardRequest,
 * which keeps only associated cards in mCreditCardList and has loadContentView draw one row per
 * card. Removing a card in CreditCardActivity reports back through onActivityResult, which reloads
 * the list.
 */
package br.com.m4u.recarga.vivo.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.CreditCardActivity;
import br.com.m4u.recarga.vivo.bean.CreditCardBean;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.error.DefaultErrorHandler;
import br.com.m4u.recarga.vivo.fragment.api.AppFragment;
import br.com.m4u.recarga.vivo.fragment.api.BaseFragment;
import br.com.m4u.recarga.vivo.helper.CreditCardHelper;
import br.com.m4u.recarga.vivo.http.AppHttpFacade;
import br.com.bellalio.android.framework.async.http.SimpleHttpResponseStatusListener;
import br.com.bellalio.android.framework.http.HttpData;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;

/**
 * Lists the customer's associated cards; tapping one opens CreditCardActivity for it.
 */
public class UserCreditCardListFragment extends BaseFragment {

    private View mView;

    /**
     * Switches between progress, error and content views; the retry and USSD buttons are wired to
     * it.
     */
    private AppFragment mAppFragment;

    private LinearLayout mLayoutContent;

    /**
     * Cleared and refilled on each successful response; the rows and the is-last flag are derived
     * from it.
     */
    private final List<CreditCardBean> mCreditCardList = new ArrayList<CreditCardBean>();

    /**
     * Passes the arguments through setArguments so they survive recreation.
     */
    public static UserCreditCardListFragment newInstance(Bundle arguments) {
        UserCreditCardListFragment fragment = new UserCreditCardListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.recargamulti_fragment_credit_card_list, container, false);
        mLayoutContent = (LinearLayout) mView.findViewById(R.id.layoutContent);

        // Every new view triggers a fresh load, and the error button retries the same request.
        mAppFragment = new AppFragment(activity, mView, mLayoutContent);
        mAppFragment.setErrorButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCreditCardList();
            }
        });
        mAppFragment.setCallUSSDButtonOnClickListener(activity);

        loadCreditCardList();
        return mView;
    }

    private void loadCreditCardList() {
        // Progress shows before the request starts; onSuccess hides it again in loadContentView.
        mAppFragment.showProgressView();
        new AppHttpFacade(new CreditCardRequest(), activity).getListCreditCard();
    }

    private class CreditCardRequest extends DefaultErrorHandler implements SimpleHttpResponseStatusListener {
        @Override
        public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> task) {
        }

        @Override
        public void onSuccess(Object object) {
            // Null when the result is not an HttpData or fails isValid; the list then stays empty
            // and an empty content view is shown rather than the error view.
            final HttpData httpData = HttpData.validateAndLoad(object);
            mCreditCardList.clear();
            if (httpData != null) {
                try {
                    // Example: an array of three cards with two marked isAssociate gives two rows.
                    final JSONArray jsonArray = new JSONArray(httpData.data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final CreditCardBean creditCardBean = new CreditCardBean(jsonArray.getJSONObject(i));
                        // Cards not associated with the customer belong to the BU list, not to this one.
                        if (creditCardBean.isAssociate) {
                            mCreditCardList.add(creditCardBean);
                        }
                    }
                } catch (Exception e) {
                    // A parse failure keeps the cards read so far, logs the exception and still
                    // shows the content.
                    Crashlytics.logException(e);
                }
            }
            loadContentView();
        }

        @Override
        public void onGenericError(Object object) {
            // Hands the error object and AppFragment to DefaultErrorHandler's showErrorStatus.
            showErrorStatus(object, mAppFragment);
        }
    }

    private void loadContentView() {
        mAppFragment.hideProgressView();
        // Old rows are removed first so a reload does not duplicate them.
        mLayoutContent.removeAllViews();

        for (final CreditCardBean creditCardBean : mCreditCardList) {
            // Inflated without a parent; addView below attaches it.
            final View item = LayoutInflater.from(activity).inflate(R.layout.list_item_credit_card, null);
            item.findViewById(R.id.fragCreditCardList_credit_card_flag).setBackgroundResource(CreditCardHelper.getBrandImageByFlag(creditCardBean.getFlagName()));
            ((TextView) item.findViewById(R.id.fragCreditCardList_credit_card_last_number)).setText(creditCardBean.getLastNumbers());
            item.findViewById(R.id.fragCreditCardList_edit_credit_card).setVisibility(View.VISIBLE);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(activity, CreditCardActivity.class);
                    intent.putExtra(Constants.CREDIT_CARD_TO_BE_EXCLUDED, creditCardBean);
                    // True when the list holds exactly CreditCardListFragment.MIN_CARD_QTD cards,
                    // telling the next screen this card is at the minimum count.
                    intent.putExtra(Constants.CREDIT_CARD_IS_LAST, mCreditCardList.size() == CreditCardListFragment.MIN_CARD_QTD);
                    // The request code is also passed as an extra so CreditCardActivity can read
                    // it; startActivityForResult routes the answer back to this fragment's
                    // onActivityResult.
                    intent.putExtra("requestCode", Constants.REQUEST_CODE_EXCLUDE_CREDIT_CARD);
                    startActivityForResult(intent, Constants.REQUEST_CODE_EXCLUDE_CREDIT_CARD);
                }
            });
            mLayoutContent.addView(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CreditCardActivity answers 200 when the card was removed; a change reopens CreditCardListActivity instead.
        if (requestCode == Constants.REQUEST_CODE_EXCLUDE_CREDIT_CARD && resultCode == Constants.CREDIT_CARD_RESULT_SUCCESS) {
            loadCreditCardList();
        }
    }
}
