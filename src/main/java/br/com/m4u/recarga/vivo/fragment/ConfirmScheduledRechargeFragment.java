/*
 * Shows the confirmation screen for a scheduled recharge and sends it. The recharge and home beans
 * come from the fragment arguments and fill the phone, value, period and card views, and the terms
 * checkbox turns the confirm button on or off. The change-card button fetches the user's cards
 * through CreditCardRequest, which splits them into two lists and opens a picker dialog. Choosing
 * a card writes it into mRechargeBean; the last entry opens another card screen. Confirming sends
 * a new or changed schedule and shows a progress dialog, which ScheduledRechargeHttpListener
 * dismisses before opening the result screen with a success or error code.
 */
package br.com.m4u.recarga.vivo.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.CreditCardActivity;
import br.com.m4u.recarga.vivo.activity.CreditCardListWithBaseUnicaActivity;
import br.com.m4u.recarga.vivo.activity.RechargeResultActivity;
import br.com.m4u.recarga.vivo.activity.TermsAgreementActivity;
import br.com.m4u.recarga.vivo.bean.CreditCardBean;
import br.com.m4u.recarga.vivo.bean.RechargeBean;
import br.com.m4u.recarga.vivo.bean.RechargeResultBean;
import br.com.m4u.recarga.vivo.bean.RechargeResultMessageBean;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.error.DefaultErrorHandler;
import br.com.m4u.recarga.vivo.error.DialogErrorHandler;
import br.com.m4u.recarga.vivo.error.ErrorHandlerClickListener;
import br.com.m4u.recarga.vivo.fragment.api.BaseFragment;
import br.com.m4u.recarga.vivo.helper.AnswersHelper;
import br.com.m4u.recarga.vivo.helper.CreditCardHelper;
import br.com.m4u.recarga.vivo.http.AppHttpFacade;
import br.com.m4u.recarga.vivo.util.DialogUtils;
import br.com.m4u.recarga.vivo.util.UIFormatterUtils;
import br.com.m4u.recarga.vivo.util.Util;
import br.com.bellalio.android.framework.async.http.SimpleHttpResponseStatusListener;
import br.com.bellalio.android.framework.async.http.facade.AsyncHttpFacade;
import br.com.bellalio.android.framework.http.HttpData;
import br.com.bellalio.android.framework.util.PreferencesUtils;
import br.com.bellalio.android.framework.util.LogUtil;
import br.com.bellalio.versioncontrol.VersionControl;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmScheduledRechargeFragment extends BaseFragment {

    private static final String TAG = "ConfirmScheduledRechargeFragment";

    protected List<CreditCardBean> creditCardList;
    /**
     * Cards from the card-list response whose isAssociate is false, cleared and refilled on each
     * successful response. While it is non-empty, the picker's last entry uses the append text and
     * loadNextActivity opens the card-list screen instead of the add-card screen.
     */
    List<CreditCardBean> creditCardBeanListBaseUnica;
    /**
     * Associated cards. Positions in this list match positions in the picker dialog, and index
     * size() is the extra last entry. The list may be replaced by a copy of the home bean's card
     * list when parsing fails or the request errors.
     */
    List<CreditCardBean> creditCardBeanListMulti;

    private RechargeBean mRechargeBean;
    /**
     * Overwritten with each parsed card in CreditCardRequest, so after a response it holds the
     * last card in the array. On error it is set to the home customer's card. loadNextActivity
     * sends it as an extra. Locals with the same name shadow it in several methods.
     */
    private CreditCardBean creditCardBean;
    ImageView mTextCardLabel;
    private TextView mTextNumberInfo;
    private TextView mLastNumberCard;
    private TextView mTextValueRecharge;
    private TextView mTextPeriodRecharge;
    private TextView mTextDateInterval;
    private CheckBox checkAgreement;
    private Button mBtnConfirm;
    private View mBtnChangeCard;
    private View buttonTermsLink;
    private View mView;
    /**
     * Shown by executeAction and dismissed by the recharge listener's callbacks or by removeDialog
     * when the fragment goes away.
     */
    private ProgressDialog progressDialog;
    /**
     * Set through setTask by whichever listener started the latest request; read only by the
     * progress dialog's cancel listener.
     */
    private AsyncTask<HttpRequestBase, Void, HttpData> myTask;
    private Handler handler = new Handler();

    Bundle bundle;

    /**
     * Taken from the "requestCode" argument and 0 when absent. Only REQUEST_CODE_FROM_BASE_UNICA
     * changes behaviour: the card already on the recharge bean is kept instead of the home
     * customer's favourite.
     */
    int mRequestCode;

    /**
     * Used as the retry action of the error dialog raised by ScheduledRechargeHttpListener. It
     * re-sends the same request through executeAction, which also shows a new progress dialog.
     */
    ErrorHandlerClickListener mErrorHandlerClickListener = new ErrorHandlerClickListener() {

        @Override
        public void onButtonClick() {
            executeAction();
        }
    };

    public static ConfirmScheduledRechargeFragment newInstance() {
        return new ConfirmScheduledRechargeFragment();
    }


    public ConfirmScheduledRechargeFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any request so the size() checks in onCreateView and the dialog code
        // never run on null lists.
        creditCardBeanListBaseUnica = new ArrayList<>();
        creditCardBeanListMulti = new ArrayList<>();
        // Missing arguments leave the beans null and mRequestCode at 0; onCreateView dereferences
        // mRechargeBean and mHomeBean, so both are expected here.
        if (getArguments() != null) {
            if (getArguments().containsKey(Constants.HOME_BEAN)) {

                mHomeBean = getArguments().getParcelable(Constants.HOME_BEAN);
            }

            if (getArguments().containsKey(Constants.RECHARGE_BEAN)) {
                mRechargeBean = (RechargeBean) getArguments().getSerializable(Constants.RECHARGE_BEAN);
            }

            if (getArguments().containsKey("requestCode")) {
                mRequestCode = getArguments().getInt("requestCode");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_confirm_scheduled_recharge, container, false);

        // The title is changed only for scheduled recharges; otherwise the activity keeps its own
        // title.
        if (mRechargeBean != null && mRechargeBean.isScheduled()) {
            String title = getString(R.string.recargaMulti_home_title_scheduledRecharge);
            activity.setTitle(title);
        }

        // Must run before the setText calls below, because it binds the view fields they use.
        loadComponents();

        //Recarga Programada
        if (mRechargeBean.period != null && !mRechargeBean.period.isEmpty()) {
            // The date interval is shown only together with a non-empty period; otherwise both
            // views keep their layout text.
            mTextPeriodRecharge.setText(mRechargeBean.period);
            mTextDateInterval.setText(mRechargeBean.dateInterval);
        }

        // Cartão padrão
        if (mHomeBean.customer.creditCard == null) {
            // creditCardBeanListBaseUnica is only filled by CreditCardRequest, so on first display
            // it is empty; a recharge without a card keeps the button so the user can pick one.
            if (mRechargeBean.customer.creditCard == null || creditCardBeanListBaseUnica.size() > 0) {
                mBtnChangeCard.setVisibility(View.VISIBLE);
            } else {
                mBtnChangeCard.setVisibility(View.GONE);
            }

        } else {

            CreditCardBean creditCardBean;

            // Coming back from the base-unica flow, the card chosen there is already on the
            // recharge bean and is kept. Any other request code replaces it with the home
            // customer's favourite card.
            if (mRequestCode == Constants.REQUEST_CODE_FROM_BASE_UNICA) {
                creditCardBean = mRechargeBean.customer.creditCard;
            } else {
                creditCardBean = mHomeBean.customer.getCreditCardFavorito();
            }

            creditCardList = mHomeBean.customer.creditCardList;
            // The chosen card becomes the one the confirm request will send.
            mRechargeBean.customer.creditCard = creditCardBean;
        }

        // With a null card the label views keep their layout content.
        updateTextCardLabel(mRechargeBean.customer.creditCard);
        //Step 3
        analyticsHelper.sendScreenViewCheckoutStepForValue(mRechargeBean.value, 3, "Confirmação de Dados da Recarga", activity);

        mTextNumberInfo.setText(UIFormatterUtils.getMsisdnFormatted(mRechargeBean.msisdn));
        // Uses a pattern with digit grouping and exactly two decimal places, prefixed with the
        // currency symbol.
        mTextValueRecharge.setText(UIFormatterUtils.formatCurrency(mRechargeBean.value, "R$", "#,##0.00"));

        return mView;
    }


    /**
     * Shows the brand image and last digits and also stores the card on mRechargeBean, so the card
     * on screen is the card sent on confirm. A null card changes nothing.
     */
    private void updateTextCardLabel(CreditCardBean creditCardBean) {
        if (creditCardBean != null) {
            mTextCardLabel.setBackgroundResource(CreditCardHelper.getBrandImageByFlag(creditCardBean.getFlagName()));
            mLastNumberCard.setText(creditCardBean.lastNumbers);

            mRechargeBean.customer.creditCard = creditCardBean;
        }
    }

    private void loadComponents() {
        // The balance block is filled only when the inherited balance bean is set. A null or empty
        // value shows the error container instead of the success one.
        if (mBalanceBean != null) {
            RelativeLayout containerSuccess = (RelativeLayout) mView.findViewById(R.id.balance_container_success);
            RelativeLayout containerError = (RelativeLayout) mView.findViewById(R.id.balance_container_error);
            TextView mTextViewValue = (TextView) mView.findViewById(R.id.top_id_balance_value);
            TextView mTextViewValidityLabel = (TextView) mView.findViewById(R.id.top_label_balance_validity_id);
            TextView mTextViewValidity = (TextView) mView.findViewById(R.id.top_id_balance_validate);

            if (mBalanceBean.getValue() == null || mBalanceBean.getValue().isEmpty()) {
                if (containerSuccess != null) {
                    containerSuccess.setVisibility(View.GONE);
                }

                if (containerError != null) {
                    containerError.setVisibility(View.VISIBLE);
                }
            } else {
                if (containerSuccess != null) {
                    containerSuccess.setVisibility(View.VISIBLE);
                }

                if (containerError != null) {
                    containerError.setVisibility(View.GONE);
                }

                mBalanceBean.setValue(mBalanceBean.getValue());
                mTextViewValue.setText(mBalanceBean.getValue());
            }


            // Validity text is written only when present, so an empty validity leaves the view as
            // laid out.
            if (mBalanceBean.getValidity() != null && !mBalanceBean.getValidity().isEmpty()) {
                mBalanceBean.setValidity(mBalanceBean.getValidity());
                mTextViewValidity.setText(mBalanceBean.getValidity());
            }
        }

        mTextNumberInfo = (TextView) mView.findViewById(R.id.txt_msisdn);
        mTextCardLabel = (ImageView) mView.findViewById(R.id.fragConfirmRecharge_textCardLabel);
        mLastNumberCard = (TextView) mView.findViewById(R.id.fragConfirmRecharge_textCardLabelLastNumber);
        mTextValueRecharge = (TextView) mView.findViewById(R.id.fragConfirmRecharge_valueRechargeInfo);
        mTextPeriodRecharge = (TextView) mView.findViewById(R.id.fragConfirmRecharge_periodRecharge);
        mTextDateInterval = (TextView) mView.findViewById(R.id.fragConfirmRecharge_dateInterval);
        mBtnConfirm = (Button) mView.findViewById(R.id.fragConfirmRecharge_btnConfirm);
        mBtnChangeCard = mView.findViewById(R.id.fragConfirmRecharge_btnChangeCard);
        buttonTermsLink = mView.findViewById(R.id.button_terms_link);

        this.checkAgreement = (CheckBox) mView.findViewById(R.id.check_agree);

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeAction();
            }
        });

        // Only ticking the box sends the analytics event; unticking just disables confirm.
        checkAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    analyticsHelper.sendEvent("App_Recarga_RecargaProgramada", "Aceitar_Termo_Adesao", "Btn_Clicou");
                    mBtnConfirm.setEnabled(true);
                } else {
                    mBtnConfirm.setEnabled(false);
                }
            }
        });

        buttonTermsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsHelper.sendEvent("App_Recarga_RecargaProgramada", "Ler_Termo_Adesao", "Btn_Clicou");
                startActivity(new Intent(activity, TermsAgreementActivity.class));
            }
        });

        // The list is fetched asynchronously; the picker dialog appears only from the response
        // callbacks.
        mBtnChangeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsHelper.sendEventForLabelClickedButtonX("App_Recarga_AlterarCartao", "Outro_Cartao");
                loadCreditCardList();
            }
        });
    }

    private void loadCreditCardList() {
        // Both callbacks of CreditCardRequest end by calling loadDialogWithOtherCards, and setTask
        // stores the request task in myTask.
        new AppHttpFacade(new CreditCardRequest(), activity).getListCreditCard();
    }

    public void loadDialogWithOtherCards() {

        // Runs from an HTTP callback, possibly after the fragment left its activity; getString
        // would throw when not attached.
        if (!isAdded()) {
            return;
        }

        // Registered cards plus a last entry for adding a new one
        String addCard = getString(R.string.recargaMulti_confirmRecharge_add_card);
        // With two associated cards the array has three slots: items[0] and items[1] read like
        // "FLAG - 1234", and items[2] holds the add or append text.
        String items[] = new String[creditCardBeanListMulti.size() + 1];

        for (int i = 0; i < creditCardBeanListMulti.size(); i++) {
            CreditCardBean creditCardBean = creditCardBeanListMulti.get(i);
            items[i] = String.format("%s - %s", creditCardBean.getFlagName(), creditCardBean.lastNumbers);
        }


        if (creditCardBeanListBaseUnica.size() > 0) {
            addCard = getString(R.string.recargaMulti_confirmRecharge_append_card);
        }
        items[creditCardBeanListMulti.size()] = addCard;


        DialogUtils.showAlertDialogWithList(
                activity,
                getString(R.string.recargaMulti_cartao_de_credito_label),
                items,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index equal to the list size is the last entry and leads to
                        // loadNextActivity; any smaller index picks that card and shows it.
                        if (which == creditCardBeanListMulti.size()) {
                            loadNextActivity();
                        } else {

                            updateTextCardLabel(creditCardBeanListMulti.get(which));
                        }
                    }
                }
        );
    }


    public void loadNextActivity() {
        // When non-associated cards exist, the list screen is opened and the host activity is
        // finished, so no result comes back here. Otherwise the add-card screen is started for a
        // result under REQUEST_CODE_CONFIRM_RECHARGE, which onActivityResult handles.
        if (creditCardBeanListBaseUnica.size() > 0) {
            Intent intent = new Intent(activity, CreditCardListWithBaseUnicaActivity.class);
            intent.putExtra(Constants.RECHARGE_BEAN, this.mRechargeBean);
            intent.putExtra("requestCode", Constants.REQUEST_CODE_CONFIRM_RECHARGE);
            intent.putExtra(Constants.CREDIT_CARD_BEAN, this.creditCardBean);
            startActivity(intent);
            activity.finish();
        } else {
            Intent intent = new Intent(activity, CreditCardActivity.class);
            intent.putExtra(Constants.RECHARGE_BEAN, mRechargeBean);
            intent.putExtra(Constants.CATEGORY_CREDIT_CARD, "App_Recarga_NovoCartao");
            intent.putExtra("requestCode", Constants.REQUEST_CODE_ADD_CREDIT_CARD);
            startActivityForResult(intent, Constants.REQUEST_CODE_CONFIRM_RECHARGE);
        }
    }

    public void executeAction() {

        analyticsHelper.sendEvent("App_Recarga_RecargaProgramada", "Confirmar_Recarga", "Btn_Clicou");
        // True sends a new schedule; false, for the change request code, sends a change of an
        // existing one. Each call builds a fresh listener.
        if (getResquestToScheduledRecharge()) {
            AppHttpFacade facade = new AppHttpFacade(new ScheduledRechargeHttpListener(activity, mErrorHandlerClickListener), activity);
            facade.performScheduledRecharge(mRechargeBean);
        } else {
            AppHttpFacade facade = new AppHttpFacade(new ScheduledRechargeHttpListener(activity, mErrorHandlerClickListener), activity);
            facade.performChangeScheduledRecharge(mRechargeBean);
        }

        // The dialog is indeterminate and not user-cancelable; if it is cancelled, the listener
        // interrupts the stored task unless it is already cancelled.
        progressDialog = ProgressDialog.show(activity, "", getString(R.string.recargaMulti_confirmRecharge_msg_dialogPerformRecharge), true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (myTask != null && !myTask.isCancelled()) {
                    myTask.cancel(true);
                }
            }
        });
    }

    // Request code 6000 means an existing scheduled recharge is being changed
    private boolean getResquestToScheduledRecharge() {

        return mRechargeBean.requestCode != Constants.REQUEST_CODE_CHANGE_RECHARGE;
    }

    private class CreditCardRequest extends DefaultErrorHandler implements SimpleHttpResponseStatusListener {

        public CreditCardRequest() {
        }

        @Override
        public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> asyncTask) {
            myTask = asyncTask;
        }

        @Override
        public void onSuccess(Object object) {

            // A null result still leaves both lists cleared, and no dialog is shown.
            HttpData data = HttpData.validateAndLoad(object);

            creditCardBeanListMulti.clear();
            creditCardBeanListBaseUnica.clear();

            if (data != null) {

                try {

                    // Each object in the body becomes a card sorted by isAssociate. For example,
                    // [A associated, B not] gives Multi=[A] and BaseUnica=[B].
                    JSONArray jArray = new JSONArray(data.data);

                    for (int i = 0; i < jArray.length(); i++) {
                        creditCardBean = new CreditCardBean(jArray.getJSONObject(i));
                        if (creditCardBean.isAssociate) {
                            creditCardBeanListMulti.add(creditCardBean);
                        } else {
                            creditCardBeanListBaseUnica.add(creditCardBean);
                        }
                    }
                    // Both lists are attached to the last parsed card, the one loadNextActivity
                    // later passes on.
                    creditCardBean.setcreditCardBeanListBU(creditCardBeanListBaseUnica);
                    creditCardBean.setCreditCardBeanListMulti(creditCardBeanListMulti);


                } catch (Exception e) {
                    // On a parse failure the non-associated list keeps whatever was added before
                    // the error, while the associated list falls back to the home customer's
                    // cards.
                    e.printStackTrace();

                    // The fallback copies the home bean's card list, so a later clear() in
                    // onSuccess leaves that list as it is.
                    creditCardBeanListMulti = new ArrayList<>(mHomeBean.customer.creditCardList);
                }

                // The picker opens after both a clean parse and a parse failure.
                loadDialogWithOtherCards();
            }
        }


        @Override
        public void onGenericError(Object object) {

            HttpData data = (HttpData) object;

            // The version check runs only when the error carries a body.
            if (data != null && data.data != null) {
                new VersionControl(activity).validate(data.statusCode, data.headers);
            }

            // Falls back to the home customer's card and card list. The non-associated list is not
            // cleared here, so it keeps what the last successful response left.
            creditCardBean = mHomeBean.customer.creditCard;
            creditCardBeanListMulti = new ArrayList<>(mHomeBean.customer.creditCardList);
            creditCardBean.setCreditCardBeanListMulti(creditCardBeanListMulti);

            loadDialogWithOtherCards();
        }
    }

    @Override
    public void onDestroy() {
        // Both teardown callbacks dismiss a progress dialog that is still showing, so it does not
        // outlive the fragment.
        removeDialog();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        removeDialog();
        super.onDetach();
    }

    public void removeDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only the add-card screen started by loadNextActivity with a success result. The
        // recharge bean is replaced first, so the returned card is set on the new bean.
        if (requestCode == Constants.REQUEST_CODE_CONFIRM_RECHARGE) {
            if (resultCode == Constants.CREDIT_CARD_RESULT_SUCCESS) {
                if (data.hasExtra(Constants.RECHARGE_BEAN)) {
                    mRechargeBean = (RechargeBean) data.getSerializableExtra(Constants.RECHARGE_BEAN);
                }

                if (data.hasExtra(Constants.CREDIT_CARD_BEAN)) {
                    CreditCardBean creditCardBean = (CreditCardBean) data.getSerializableExtra(Constants.CREDIT_CARD_BEAN);
                    if (creditCardBean != null) {
                        mRechargeBean.customer.creditCard = creditCardBean;
                        updateTextCardLabel(mRechargeBean.customer.creditCard);
                    }
                }
            }
        }
    }

    private class ScheduledRechargeHttpListener extends DialogErrorHandler implements SimpleHttpResponseStatusListener {

        public ScheduledRechargeHttpListener(Activity activity, ErrorHandlerClickListener errorHandlerClickListener) {
            super(activity, errorHandlerClickListener);
        }

        @Override
        public void onSuccess(Object object) {
            // Both callbacks record the purchase and check the user token before reading the
            // response.
            AnswersHelper.schedulePurchase(mRechargeBean);
            Util.checkUserToken(activity, object);

            progressDialog.dismiss();
            HttpData data = (HttpData) object;

            RechargeResultBean resultBean = null;
            if (data != null) {
                try {
                    if (data.data != null) {
                        // An unparseable body leaves resultBean null; the result screen still
                        // opens with the success code.
                        resultBean = new RechargeResultBean(new JSONObject(data.data));
                    }
                } catch (JSONException e) {
                    LogUtil.error(TAG, "Erro ao fazer parser do objeto de resposta. " + e.toString());
                }
            }
            // After a success the first-attempt flag is cleared, so a later payment error uses the
            // plain payment-error code.
            PreferencesUtils.savePreference(getContext(), "firstAttempt", false);
            RechargeResultActivity.start(activity, mRechargeBean, Constants.RECHARGE_RESULT_SUCCESS, resultBean);
        }

        @Override
        public void onGenericError(Object object) {
            AnswersHelper.schedulePurchase(mRechargeBean);
            progressDialog.dismiss();
            Util.checkUserToken(activity, object);

            // Read before any write in this callback; it defaults to false when never saved.
            boolean isFirstAttempt = PreferencesUtils.getBooleanPreference(getContext(), "firstAttempt", false);

            HttpData data = (HttpData) object;

            RechargeResultBean resultBean = null;
            if (data != null) {
                boolean isPaymentUnauthorized = false;

                try {
                    // The error body's code decides whether the failure is an unauthorized
                    // payment.
                    RechargeResultMessageBean resultMessageBean = new RechargeResultMessageBean(new JSONObject(data.data));
                    isPaymentUnauthorized = ConfirmScheduledRechargeFragment.this.errorPaymentUnauthorized(resultMessageBean.code);
                } catch (Exception e) {
                    // When the body cannot be parsed, the base handler shows its error unless the
                    // connection was out. The check below handles that case, so the base handler
                    // runs once either way, and a result screen is still opened afterwards.
                    if (data.statusCode != AsyncHttpFacade.HTTP_CONECTION_OUT) {
                        super.onGenericError(object);
                    }
                }

                if (data.statusCode == AsyncHttpFacade.HTTP_CONECTION_OUT) {
                    super.onGenericError(object);
                }

                if (isPaymentUnauthorized) {


                    // Only a first attempt by a customer with no saved card gets the
                    // first-recharge payment code; every other unauthorized payment gets the plain
                    // payment code. Both branches clear the flag.
                    if (mHomeBean.customer.creditCard == null && isFirstAttempt) {
                        PreferencesUtils.savePreference(getContext(), "firstAttempt", false);
                        RechargeResultActivity.start(activity, mRechargeBean, Constants.RECHARGE_RESULT_ERROR_PAYMENT_IN_FIRST_RECHARGE, null);
                    } else {
                        PreferencesUtils.savePreference(getContext(), "firstAttempt", false);
                        RechargeResultActivity.start(activity, mRechargeBean, Constants.RECHARGE_RESULT_ERROR_PAYMENT, null);
                    }

                } else {
                    // For other errors the body becomes the result bean when it is valid JSON;
                    // otherwise the screen opens with a null bean.
                    try {
                        if (data.data != null) {
                            resultBean = new RechargeResultBean(new JSONObject(data.data));
                        }
                    } catch (JSONException e) {
                        LogUtil.error(TAG, "Erro ao recuperar a mensagem de erro.");
                    }

                    RechargeResultActivity.start(activity, mRechargeBean, Constants.RECHARGE_RESULT_ERROR, resultBean);
                }
            } else {
                // With no response object at all the generic error code is used without details.
                RechargeResultActivity.start(activity, mRechargeBean, Constants.RECHARGE_RESULT_ERROR, null);
            }
        }

        @Override
        public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> asyncTask) {
            myTask = asyncTask;
        }
    }
}
