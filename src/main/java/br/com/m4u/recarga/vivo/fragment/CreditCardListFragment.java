/*
 * Loads the customer's credit cards from the server and shows the associated ones as tappable
 * rows, each opening CreditCardActivity to exclude that card. CreditCardRequest sorts the returned
 * cards into two lists by isAssociate and hands control to loadContentView, which builds the rows
 * and sets up the add button. The add button opens a different screen depending on whether any
 * non-associated cards came back. After an add or exclude screen returns success, onActivityResult
 * clears the rows and repeats the whole load.
 */
package br.com.m4u.recarga.vivo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.CreditCardActivity;
import br.com.m4u.recarga.vivo.activity.CreditCardListWithBaseUnicaActivity;
import br.com.m4u.recarga.vivo.bean.CreditCardBean;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.error.DefaultErrorHandler;
import br.com.m4u.recarga.vivo.fragment.api.AppFragment;
import br.com.m4u.recarga.vivo.fragment.api.BaseFragment;
import br.com.m4u.recarga.vivo.helper.CreditCardHelper;
import br.com.m4u.recarga.vivo.http.AppHttpFacade;
import br.com.bellalio.android.framework.async.http.SimpleHttpResponseStatusListener;
import br.com.bellalio.android.framework.http.HttpData;
import br.com.bellalio.versioncontrol.VersionControl;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONObject;

public class CreditCardListFragment extends BaseFragment {
	/**
	 * Compared with the associated list size when a row is tapped, so the exclude screen is told
	 * whether the tapped card is the only one left.
	 */
	public static final int MIN_CARD_QTD = 1;

    private View mView;

    private View.OnClickListener mBtnRetryOnClickListener;

    /**
     * Holds the running list request, handed in by the HTTP layer through
     * CreditCardRequest.setTask.
     */
    private AsyncTask<HttpRequestBase, Void, HttpData> myTask;

    private AppFragment mAppFragment;

    private Button mBTnAddCreditCard;

    private LinearLayout mLayoutContent;
    private LinearLayout mLayoutContentButtonView;

    /**
     * After a successful load this is the last card parsed, and both lists are attached to it. It
     * is the bean sent to CreditCardListWithBaseUnicaActivity. On an empty response it keeps its
     * earlier value, which is the empty bean created in onCreateView on the first load.
     */
    CreditCardBean creditCardBean;

    /**
     * Cards whose isAssociate flag is false; only their count is used here, to choose the add
     * button's text and target.
     */
    private List<CreditCardBean> creditCardListBaseUnica;

    /**
     * Cards whose isAssociate flag is true; these are the rows shown. onGenericError may replace
     * this list with the home bean's card list.
     */
    private List<CreditCardBean> creditCardListMulti;

    public static CreditCardListFragment newInstance(Bundle arguments) {
        CreditCardListFragment fragment = new CreditCardListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.recargamulti_fragment_credit_card_list, container, false);
        // Bean and lists are created before loadCreditCardList so that the response callbacks
        // always find them non-null.
        creditCardBean = new CreditCardBean();
        creditCardListMulti = new ArrayList<CreditCardBean>();
        creditCardListBaseUnica = new ArrayList<CreditCardBean>();
        mLayoutContent = (LinearLayout) mView.findViewById(R.id.layoutContent);

        mBtnRetryOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCreditCardList();
            }
        };

        mBTnAddCreditCard = (Button) mView.findViewById(R.id.compFragBg_btnAddCreditCard);

        // AppFragment switches between the progress, error and content states over mLayoutContent.
        // Its error button re-runs the load through mBtnRetryOnClickListener.
        mAppFragment = new AppFragment(activity, mView, mLayoutContent);
        mAppFragment.setErrorButtonOnClickListener(mBtnRetryOnClickListener);
        mAppFragment.setCallUSSDButtonOnClickListener(activity);

        loadCreditCardList();
        return mView;
    }

    /**
     * Sends creditCardBean, which carries both lists, so the next screen can show the
     * non-associated cards without fetching them again.
     */
    private void loadBaseUnicaCreditCardActivity(Activity activity) {

        final Intent intent = new Intent(activity, CreditCardListWithBaseUnicaActivity.class);
        intent.putExtra(Constants.CREDIT_CARD_BEAN, creditCardBean);
        intent.putExtra("requestCode", Constants.REQUEST_CODE_ADD_CREDIT_CARD);
        startActivityForResult(intent, Constants.REQUEST_CODE_ADD_CREDIT_CARD);
    }

    private void loadCreditCardActivity(Activity activity) {
        final Intent intent = new Intent(activity, CreditCardActivity.class);
        intent.putExtra("requestCode", Constants.REQUEST_CODE_ADD_CREDIT_CARD);
        intent.putExtra(Constants.CATEGORY_CREDIT_CARD, "App_Recarga_Menu_NovoCartao");
        startActivityForResult(intent, Constants.REQUEST_CODE_ADD_CREDIT_CARD);
    }

    /**
     * Shows the progress view and starts the request; the outcome arrives asynchronously in
     * CreditCardRequest.
     */
    private void loadCreditCardList() {
        if (mAppFragment != null) {
            mAppFragment.showProgressView();
        }

        new AppHttpFacade(new CreditCardRequest(), activity).getListCreditCard();
    }

    /**
     * Receives the list response. It fills the two lists on success; on a generic error it falls
     * back to the home bean's cards and still shows the content.
     */
    private class CreditCardRequest extends DefaultErrorHandler implements SimpleHttpResponseStatusListener {
        @Override
        public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> task) {
            myTask = task;
        }

        @Override
        public void onSuccess(Object object) {
            final HttpData httpData = HttpData.validateAndLoad(object);
            // Cleared first so a reload does not duplicate cards. If httpData is null the lists
            // stay empty and the error view with its retry is shown.
            creditCardListBaseUnica.clear();
            creditCardListMulti.clear();
            if (httpData != null) {
                try {
                    // Example: a response of three cards, two with isAssociate true, leaves two
                    // cards in creditCardListMulti and one in creditCardListBaseUnica.
                    final JSONArray jsonArray = new JSONArray(httpData.data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final JSONObject jsonObject = jsonArray.getJSONObject(i);
                        creditCardBean = new CreditCardBean(jsonObject);
                        if (creditCardBean.isAssociate) {
                            creditCardListMulti.add(creditCardBean);
                        } else {
                            creditCardListBaseUnica.add(creditCardBean);
                        }
                    }
                    // The lists are attached to the last parsed bean, which is the one
                    // loadBaseUnicaCreditCardActivity passes on.
                    creditCardBean.setcreditCardBeanListBU(creditCardListBaseUnica);
                    creditCardBean.setCreditCardBeanListMulti(creditCardListMulti);
                    loadContentView();
                } catch (Exception e) {
                    // Any parse failure is logged and shows the error view with its retry.
                    Crashlytics.logException(e);
                    showGenericErrorStatus(mAppFragment);
                }
            } else {
                showGenericErrorStatus(mAppFragment);
            }
        }

        @Override
        public void onGenericError(Object object) {
            mAppFragment.hideProgressView();

            // The body is cast without a null check. VersionControl only inspects the status code
            // and headers when a body is present.
            final HttpData httpData = ((HttpData) object);
            if (httpData.data != null) {
                final VersionControl versionControl = new VersionControl(activity);
                versionControl.validate(httpData.statusCode, httpData.headers);
            }
            // Falls back to the home bean's card list when every link in the chain is non-null;
            // otherwise the cleared or earlier list is kept.
            if(mHomeBean != null && mHomeBean.customer !=null && mHomeBean.customer.creditCardList != null) {
                creditCardListMulti = mHomeBean.customer.creditCardList;
            }
            loadContentView();
        }
    }

    private void initAddCreditCardButton() {

        // getString needs an attached fragment, so nothing is changed if the response arrives
        // after detach.
        if (!isAdded())
            return;

        // When at least one non-associated card exists, the button uses the "append" text and
        // opens the non-associated list. Otherwise it uses the "add" text and opens the new-card
        // form directly.
        if (creditCardListBaseUnica.size() > 0) {
            mBTnAddCreditCard.setText(getString(R.string.recargaMulti_button_appendCreditCard));
            mBTnAddCreditCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    analyticsHelper.sendEventForLabelClickedButtonX("App_Recarga_Menu_NovoCartao", "Adicionar");
                    loadBaseUnicaCreditCardActivity(activity);
                }
            });
        } else {
            mBTnAddCreditCard.setText(getString(R.string.recargaMulti_button_AddCreditCard));
            mBTnAddCreditCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    analyticsHelper.sendEventForLabelClickedButtonX("App_Recarga_Menu_NovoCartao", "Adicionar");
                    loadCreditCardActivity(activity);
                }
            });
        }
        mBTnAddCreditCard.setEnabled(true);
    }

    private void loadContentView() {

        if (mAppFragment != null)
            mAppFragment.hideProgressView();

        // The add limit is three associated cards. With 3 or more the button is disabled and gets
        // no listener; with 2 it is enabled and wired through initAddCreditCardButton.
        if (creditCardListMulti != null && creditCardListMulti.size() >= 3)
            mBTnAddCreditCard.setEnabled(false);
        else
            initAddCreditCardButton();

        if (mLayoutContent == null)
            mLayoutContent = (LinearLayout) mView.findViewById(R.id.layoutContent);

        mLayoutContent.setVisibility(View.VISIBLE);
        mLayoutContentButtonView = (LinearLayout) mView.findViewById(R.id.layoutContentButtonView);
        mLayoutContentButtonView.setVisibility(View.VISIBLE);
        // Rows are only appended here and never removed. onActivityResult clears mLayoutContent
        // before reloading so cards are not listed twice.
        for (int i = 0; i < creditCardListMulti.size(); i++) {
            final View item = LayoutInflater.from(activity).inflate(R.layout.list_item_credit_card, null);
            final CreditCardBean creditCardBean = creditCardListMulti.get(i);
            item.findViewById(R.id.fragCreditCardList_credit_card_flag).setBackgroundResource(CreditCardHelper.getBrandImageByFlag(creditCardBean.getFlagName()));
            ((TextView) item.findViewById(R.id.fragCreditCardList_credit_card_last_number)).setText(creditCardBean.getLastNumbers());
            item.findViewById(R.id.fragCreditCardList_edit_credit_card).setVisibility(View.VISIBLE);

            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(activity, CreditCardActivity.class);
                    intent.putExtra(Constants.CREDIT_CARD_TO_BE_EXCLUDED, creditCardBean);
                    // Evaluated when the row is tapped. With exactly one associated card
                    // (MIN_CARD_QTD) the exclude screen is told it is the last one.
                    intent.putExtra(Constants.CREDIT_CARD_IS_LAST, creditCardListMulti.size() == MIN_CARD_QTD);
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
        // Reloads only when an add or exclude screen started from here returns
        // CREDIT_CARD_RESULT_SUCCESS; any other result leaves the list as it is.
        if ((requestCode == Constants.REQUEST_CODE_ADD_CREDIT_CARD || requestCode == Constants.REQUEST_CODE_EXCLUDE_CREDIT_CARD) && resultCode == Constants.CREDIT_CARD_RESULT_SUCCESS) {
            mLayoutContent.removeAllViews();
            loadCreditCardList();
        }
    }
}
