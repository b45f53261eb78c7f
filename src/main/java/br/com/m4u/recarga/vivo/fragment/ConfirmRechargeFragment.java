/*
 * Shows the last step of a phone recharge, where the user confirms it. The screen has the number,
 * the value, the chosen credit card, a CVV field, and buttons to confirm or to switch cards. The
 * RechargeBean from the fragment arguments is the shared state: updateTextCardLabel writes the
 * selected card into it, enableConfirmButton checks the CVV against that card, and executeAction
 * copies the CVV in and posts the recharge through AppHttpFacade. Switching cards fetches the
 * saved cards, splits them into two lists and offers one list in a dialog, whose extra last entry
 * opens another activity. Recharge responses open RechargeResultActivity, except connection loss,
 * which the inherited dialog error handler handles.
 */
package br.com.m4u.recarga.vivo.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.CreditCardActivity;
import br.com.m4u.recarga.vivo.activity.CreditCardListWithBaseUnicaActivity;
import br.com.m4u.recarga.vivo.activity.RechargeResultActivity;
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

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TextWatcher itself so that each CVV edit re-evaluates the confirm button; only
 * onTextChanged does any work.
 */
public class ConfirmRechargeFragment extends BaseFragment implements TextWatcher {

    /**
     * Carries the msisdn, the value and the customer card for the recharge. Its
     * customer.creditCard is the card that is validated and charged, and card selection and
     * onActivityResult replace it.
     */
    private RechargeBean mRechargeBean;

    private View mView;
    private TextView mLastNumber;
    private TextView mTextNumberInfo;
    private EditText mTextCVV;
    private TextView mTextValueRecharge;
    private Button mBtnConfirm;
    private View mBtnChangeCard;
    private View mViewSecurity;
    private ProgressDialog progressDialog;
    private static final String TAG = "ConfirmRechargeFragment";

    /**
     * Filled by CreditCardRequest: cards with isAssociate set go to the Multi list and the rest go
     * to BaseUnica. The Multi list feeds the selection dialog, while a non-empty BaseUnica list
     * changes the dialog's last label and the activity that entry opens.
     */
    List<CreditCardBean> creditCardBeanListBaseUnica;
    List<CreditCardBean> creditCardBeanListMulti;

    Bundle bundle;

    /**
     * Written by the global layout listener and read by viewSecuritVisible; both run on the main
     * thread, through handler.
     */
    private boolean isKeyboardVisible;
    private Handler handler = new Handler();

    /**
     * Holds the last card parsed from the card list response, or the home bean's card on error;
     * loadNextActivity forwards it to the list activity.
     */
    private CreditCardBean creditCardBean;

    /**
     * Tarefa assíncrona de download.
     */
    private AsyncTask<HttpRequestBase, Void, HttpData> myTask;
    ImageView mTextCardLabel;

    /**
     * Callers pass HOME_BEAN and RECHARGE_BEAN through setArguments; onCreate reads each one only
     * if present.
     */
    public static ConfirmRechargeFragment newInstance() {
        return new ConfirmRechargeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lists are created before any request can call back, so the card callbacks and
        // onCreateView can read their sizes without null checks.
        creditCardBeanListBaseUnica = new ArrayList<>();
        creditCardBeanListMulti = new ArrayList<>();

        if (getArguments() != null) {
            if (getArguments().containsKey(Constants.HOME_BEAN)) {
                mHomeBean = getArguments().getParcelable(Constants.HOME_BEAN);
            }
            if (getArguments().containsKey(Constants.RECHARGE_BEAN)) {
                mRechargeBean = (RechargeBean) getArguments().getSerializable(Constants.RECHARGE_BEAN);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.recargamulti_fragment_recharge_confirm, container, false);
        // Detects the soft keyboard on every layout pass by comparing the root view height with
        // the visible window frame.
        mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getView().getRootView().getHeight();

                //r.bottom is the position above soft keypad or device button.
                //if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - (r.bottom - r.top);

                // Example: a root height of 1920 with a visible frame from 72 to 1100 gives 1920 -
                // 1028 = 892, above 100, so the keyboard counts as shown; a frame from 72 to 1920
                // leaves only 72.
                if (keypadHeight > 100) {
                    isKeyboardVisible = true;
                } else {
                    isKeyboardVisible = false;
                }
                // Removing first keeps at most one pending run; otherwise each layout pass would
                // queue another copy of the self-repeating runnable.
                handler.removeCallbacks(viewSecuritVisible);
                handler.post(viewSecuritVisible);
            }
        });
        // Must run before the code below, which uses the view fields it looks up.
        loadComponents();
        activity.setTitle(R.string.recargaMulti_nova_recarga_label);
        if (mHomeBean != null) {
            if (mHomeBean.customer != null) {
                if (mHomeBean.customer.creditCard == null) {
                    // These lists are filled only by CreditCardRequest. Before that request they
                    // are empty; a recharge without a card keeps the button so the user can pick one.
                    if (mRechargeBean.customer.creditCard == null || creditCardBeanListBaseUnica.size() > 0) {
                        mBtnChangeCard.setVisibility(View.VISIBLE);
                    } else {
                        mBtnChangeCard.setVisibility(View.GONE);
                    }
                }
            }
        }

        analyticsHelper.sendScreenViewCheckoutStepForValue(mRechargeBean.value, 3, "Confirmação de Dados da Recarga", activity);

        mTextNumberInfo.setText(UIFormatterUtils.getMsisdnFormatted(mRechargeBean.msisdn));
        mTextCVV.addTextChangedListener(this);
        mTextValueRecharge.setText(UIFormatterUtils.formatCurrency(mRechargeBean.value, "R$", "#,##0.00"));

        // Without a card no label is shown, and the confirm button stays disabled until a card is
        // selected.
        if (mRechargeBean.customer.creditCard != null) {
            updateTextCardLabel(mRechargeBean.customer.creditCard);
        }
        mTextCVV.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Go action confirms only when the CVV check passes; returning
                // false leaves the event unconsumed so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (enableConfirmButton()) {
                        executeAction();
                    }
                }
                return false;
            }
        });
        return mView;
    }

    /**
     * While the keyboard is visible it reposts itself every 300 ms and shows the security hint.
     * The first run after the keyboard hides sets GONE and does not repost, which ends the loop.
     */
    public Runnable viewSecuritVisible = new Runnable() {
        public void run() {
            if (isKeyboardVisible) {
                handler.postDelayed(this, 300);
                mViewSecurity.setVisibility(View.VISIBLE);
            } else {
                mViewSecurity.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Besides the brand image and last digits, it stores the card in mRechargeBean, so each card
     * selection path uses it to choose the card that executeAction charges.
     */
    private void updateTextCardLabel(final CreditCardBean creditCardBean) {
        mTextCardLabel.setBackgroundResource(CreditCardHelper.getBrandImageByFlag(creditCardBean.getFlagName()));
        mLastNumber.setText(creditCardBean.lastNumbers);
        mRechargeBean.customer.creditCard = creditCardBean;
    }

    private void loadComponents() {

        // mBalanceBean comes from BaseFragment; without it the balance views keep their layout
        // state.
        if (mBalanceBean != null) {

            RelativeLayout balanceIdSuccess = (RelativeLayout) mView.findViewById(R.id.balance_container_success);
            RelativeLayout balanceIdForError = (RelativeLayout) mView.findViewById(R.id.balance_container_error);
            TextView balanceIdValue = (TextView) mView.findViewById(R.id.top_id_balance_value);
            TextView balanceIdTextValidity = (TextView) mView.findViewById(R.id.top_label_balance_validity_id);
            TextView balanceIdValidity = (TextView) mView.findViewById(R.id.top_id_balance_validate);

            // A non-empty value shows the success container and the value; a null or empty value
            // shows the error container instead. The containers are null-checked before their
            // visibility changes.
            if (mBalanceBean.getValue() != null && !mBalanceBean.getValue().isEmpty()) {
                if (balanceIdSuccess != null) {
                    balanceIdSuccess.setVisibility(View.VISIBLE);
                }
                if (balanceIdForError != null) {
                    balanceIdForError.setVisibility(View.GONE);
                }
                mBalanceBean.setValue(mBalanceBean.getValue());
                balanceIdValue.setText(mBalanceBean.getValue());
            } else {
                if (balanceIdSuccess != null) {
                    balanceIdSuccess.setVisibility(View.GONE);
                }
                if (balanceIdForError != null) {
                    balanceIdForError.setVisibility(View.VISIBLE);
                }
            }
            // Validity text is set only when present; otherwise the view keeps its layout text.
            if (mBalanceBean.getValidity() != null && !mBalanceBean.getValidity().isEmpty()) {
                mBalanceBean.setValidity(mBalanceBean.getValidity());
                balanceIdValidity.setText(mBalanceBean.getValidity());
            }
        }

        mViewSecurity = mView.findViewById(R.id.fragCreditCard_textSecurity);
        mTextNumberInfo = (TextView) mView.findViewById(R.id.fragConfirmRecharge_textNumberInfo);
        mTextCardLabel = (ImageView) mView.findViewById(R.id.fragConfirmRecharge_textCardLabel);
        mLastNumber = (TextView) mView.findViewById(R.id.fragConfirmRecharge_textCardLabelLastNumber);
        mTextCVV = (EditText) mView.findViewById(R.id.fragConfirmRecharge_cvvEditText);
        mTextValueRecharge = (TextView) mView.findViewById(R.id.fragConfirmRecharge_valueRechargeInfo);
        mBtnConfirm = (Button) mView.findViewById(R.id.fragConfirmRecharge_btnConfirm);
        mBtnChangeCard = mView.findViewById(R.id.fragConfirmRecharge_btnChangeCard);

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                executeAction();
            }
        });

        // Card switching reloads the list from the server on each tap; the dialog appears from the
        // request callback, not here.
        mBtnChangeCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                analyticsHelper.sendEventForLabelClickedButtonX("App_Recarga_AlterarCartao", "Outro_Cartao");
                loadCreditCardList();
            }
        });
    }

    /**
     * Builds one label per associated card as "flag - last digits". Fewer than three cards adds a
     * final entry: with 2 cards the array has 3 slots and slot 2 holds the append_card string when
     * BaseUnica cards exist, or the add_card string otherwise. With three or more cards no extra
     * entry is added.
     */
    public void loadDialogWithOtherCards() {

        String[] cards = null;
        String addCreditCardLabel = "";

        if (creditCardBeanListMulti != null) {
            if (creditCardBeanListMulti.size() < 3) {
                cards = new String[creditCardBeanListMulti.size() + 1];

                addCreditCardLabel = activity.getString(R.string.recargaMulti_confirmRecharge_add_card);

                if (creditCardBeanListBaseUnica.size() > 0) {
                    addCreditCardLabel = activity.getString(R.string.recargaMulti_confirmRecharge_append_card);
                }
                cards[creditCardBeanListMulti.size()] = addCreditCardLabel;
            } else {
                cards = new String[creditCardBeanListMulti.size()];
            }
        }

        for (int i = 0; i < creditCardBeanListMulti.size(); i++) {
            CreditCardBean currentCreditCardListBean = creditCardBeanListMulti.get(i);
            cards[i] = String.format("%s - %s", currentCreditCardListBean.getFlagName(), currentCreditCardListBean.lastNumbers);
        }
        openDialogToSelectCreditCard(cards);
    }

    /**
     * A failure while showing the dialog is only logged to Crashlytics, leaving the screen
     * unchanged.
     */
    public void openDialogToSelectCreditCard(String[] cards) {
        try {
            DialogUtils.showAlertDialogWithList(activity,
                    getString(R.string.recargaMulti_cartao_de_credito_label),
                    cards, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The extra entry sits at index size, so choosing it leaves this
                            // screen; with 3 or more cards no index reaches size and every choice
                            // selects a card.
                            if (which == creditCardBeanListMulti.size()) {
                                loadNextActivity();
                            } else {
                                updateCardView(which);
                            }
                        }
                    });
        } catch (Exception e) {
            Crashlytics.log("Falha na exibição de dialog de cartões: " + e.getMessage());
        }
    }

    /**
     * The new card may need a different CVV length, so the button is re-evaluated against the text
     * already typed.
     */
    public void updateCardView(int selectedPosition) {
        updateTextCardLabel(creditCardBeanListMulti.get(selectedPosition));
        mBtnConfirm.setEnabled(enableConfirmButton());
    }

    /**
     * With BaseUnica cards it hands off to the list activity and finishes the host, so no result
     * comes back here. Otherwise it opens CreditCardActivity for a result under
     * REQUEST_CODE_CONFIRM_RECHARGE, the code onActivityResult matches; the requestCode extra is a
     * separate value for that activity to read.
     */
    public void loadNextActivity() {

        if (creditCardBeanListBaseUnica.size() > 0) {
            Intent intent = new Intent(activity, CreditCardListWithBaseUnicaActivity.class);
            intent.putExtra("requestCode", Constants.REQUEST_CODE_CONFIRM_RECHARGE);
            intent.putExtra(Constants.RECHARGE_BEAN, mRechargeBean);
            intent.putExtra(Constants.CREDIT_CARD_BEAN, creditCardBean);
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

    private void loadCreditCardList() {
        new AppHttpFacade(new CreditCardRequest(), activity).getListCreditCard();
    }

    /**
     * Requires mRechargeBean.customer.creditCard to be set. The Go key checks enableConfirmButton,
     * and the button's enabled state is refreshed on each CVV edit and card choice. The error
     * dialog's button calls this again through mErrorHandlerClickListener.
     */
    public void executeAction() {
        analyticsHelper.sendEventForLabelClickedButtonX("App_Recarga_AlterarCartao", "Confirmar");
        analyticsHelper.sendEventForLabelFilledFieldX("App_Recarga_AlterarCartao", "Codigo_Seguranca");
        mRechargeBean.customer.creditCard.cvv = mTextCVV.getText().toString();
        new AppHttpFacade(new RechargeHttpListener(activity, mErrorHandlerClickListener), activity).performRecharge(mRechargeBean);

        // The dialog is indeterminate and not cancelable by the user; its cancel listener stops
        // the task last registered through setTask, if any.
        progressDialog = ProgressDialog.show(activity, "",
                getString(R.string.recargaMulti_confirmRecharge_msg_dialogPerformRecharge), true, false, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (myTask != null && !myTask.isCancelled()) {
                            myTask.cancel(true);
                        }
                    }
                });
    }

    /**
     * Listener primário response.
     *
     */
    private class RechargeHttpListener extends DialogErrorHandler implements SimpleHttpResponseStatusListener {

        /**
         * The error handler gets mErrorHandlerClickListener, whose button retries the recharge
         * through executeAction.
         */
        public RechargeHttpListener(Activity activity, ErrorHandlerClickListener listener) {
            super(activity, listener);
        }

        /**
         * Both listeners write the same myTask field, so it refers to whichever request last
         * registered its task.
         */
        public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> task) {
            myTask = task;
        }

        /**
         * A body that fails to parse is only logged, and the result screen then opens with a null
         * bean. The firstAttempt preference is cleared after a success, so a later payment failure
         * gets the general payment error code.
         */
        @Override
        public void onSuccess(Object response) {

            AnswersHelper.purchase(mRechargeBean, true);

            Util.checkUserToken(activity, response);

            progressDialog.dismiss();

            HttpData httpData = (HttpData) response;

            RechargeResultBean bean = null;

            if (httpData != null) {
                try {
                    if (httpData.data != null) {
                        bean = new RechargeResultBean(new JSONObject(httpData.data));
                    }
                } catch (JSONException e) {
                    LogUtil.error(TAG, "Erro ao fazer parser do objeto de resposta. " + e.toString());
                }
            }

            PreferencesUtils.savePreference(ConfirmRechargeFragment.this.getContext(), "firstAttempt", Boolean.valueOf(false));

            mRechargeBean.fromConfirmRecharge = true;

            RechargeResultActivity.start(activity, mRechargeBean, Constants.RECHARGE_RESULT_SUCCESS, bean);
        }

        /**
         * Chooses the result code. Connection loss goes to the inherited error dialog and returns
         * without opening the result screen, and a null response opens the result screen with
         * RECHARGE_RESULT_ERROR and no bean.
         */
        @Override
        public void onGenericError(Object response) {

            int resultCode = Constants.RECHARGE_RESULT_ERROR;

            progressDialog.dismiss();

            AnswersHelper.purchase(mRechargeBean, false);

            Util.checkUserToken(activity, response);

            // Read before the branches below, which reset the preference to false.
            boolean isFirstAttempt = PreferencesUtils.getBooleanPreference(ConfirmRechargeFragment.this.getContext(), "firstAttempt", false);

            HttpData httpData = (HttpData) response;
            RechargeResultBean bean = null;
            RechargeResultMessageBean messageBean;

            if (httpData != null) {
                if (httpData.statusCode != AsyncHttpFacade.HTTP_CONECTION_OUT) {
                    // Any failure while reading the message, including a missing body, counts as
                    // not unauthorized, so the error falls through to the general result path.
                    boolean paymentUnauthorized;
                    try {
                        messageBean = new RechargeResultMessageBean(new JSONObject(httpData.data));
                        paymentUnauthorized = errorPaymentUnauthorized(messageBean.code);
                    } catch (Exception e) {
                        LogUtil.error(TAG, "Erro ao recuperar a mensagem de erro.");
                        paymentUnauthorized = false;
                    }

                    if (paymentUnauthorized) {

                        // The first-recharge payment code applies only when the home customer has
                        // no saved card and the flag is still true. Both branches clear the flag,
                        // so a later failure gets RECHARGE_RESULT_ERROR_PAYMENT unless the flag is
                        // set true again.
                        if (mHomeBean.customer != null && mHomeBean.customer.creditCard == null && isFirstAttempt) {
                            PreferencesUtils.savePreference(ConfirmRechargeFragment.this.getContext(), "firstAttempt", Boolean.valueOf(false));
                            resultCode = Constants.RECHARGE_RESULT_ERROR_PAYMENT_IN_FIRST_RECHARGE;
                        } else {
                            PreferencesUtils.savePreference(ConfirmRechargeFragment.this.getContext(), "firstAttempt", Boolean.valueOf(false));
                            resultCode = Constants.RECHARGE_RESULT_ERROR_PAYMENT;
                        }
                    } else {
                        // For other errors the body is parsed as a result bean for the result
                        // screen; a parse failure leaves it null with RECHARGE_RESULT_ERROR.
                        try {
                            if (httpData.data != null) {
                                bean = new RechargeResultBean(new JSONObject(httpData.data));
                            }
                        } catch (JSONException e) {
                            LogUtil.error(TAG, "Erro ao recuperar a mensagem de erro.");
                        }
                    }
                } else {
                    super.onGenericError(httpData);
                    return;
                }
            }
            RechargeResultActivity.start(activity, mRechargeBean, resultCode, bean);
        }
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mBtnConfirm.setEnabled(enableConfirmButton());
    }

    /**
     * The CVV must have exactly the length for the selected card's brand. With no card selected,
     * the check fails.
     */
    private boolean enableConfirmButton() {
        int cvvDigits = Constants.CVV_DIGITS;
        if (mRechargeBean.customer.creditCard != null) {
            cvvDigits = CreditCardHelper.getCvvByFlag(mRechargeBean.customer.creditCard.getFlagName());
        }
        return mRechargeBean.customer.creditCard != null && mTextCVV.getText().length() == cvvDigits;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Stops the keyboard polling runnable, which otherwise keeps reposting while the keyboard flag
     * stays true.
     */
    @Override
    public void onDestroy() {
        removeDialog();
        handler.removeCallbacks(viewSecuritVisible);
        super.onDestroy();
    }

    /**
     * Dismissing here as well as in onDestroy does no harm, because removeDialog checks isShowing
     * first.
     */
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

    /**
     * Loads the saved cards for the selection dialog. It extends DefaultErrorHandler rather than
     * the dialog handler, and both callbacks can end in loadDialogWithOtherCards.
     */
    private class CreditCardRequest extends DefaultErrorHandler implements SimpleHttpResponseStatusListener {

        @Override
        public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> task) {
            myTask = task;
        }

        @Override
        public void onSuccess(Object response) {

            // Both lists are cleared before parsing so repeated taps do not duplicate entries; if
            // validateAndLoad yields null they stay empty and no dialog is shown.
            HttpData httpData = HttpData.validateAndLoad(response);

            creditCardBeanListBaseUnica.clear();
            creditCardBeanListMulti.clear();

            if (httpData != null) {

                try {
                    JSONArray json = new JSONArray(httpData.data);
                    for (int i = 0; i < json.length(); i++) {
                        creditCardBean = new CreditCardBean(json.getJSONObject(i));

                        // Example: a response with card A (isAssociate true) and card B (false)
                        // puts A in Multi and B in BaseUnica, so the dialog shows A plus the
                        // append_card label.
                        if (creditCardBean.isAssociate) {
                            creditCardBeanListMulti.add(creditCardBean);
                        } else {
                            creditCardBeanListBaseUnica.add(creditCardBean);
                        }
                    }


                    // Both lists are attached to the last card parsed, which is also the card that
                    // loadNextActivity forwards.
                    creditCardBean.setcreditCardBeanListBU(creditCardBeanListBaseUnica);
                    creditCardBean.setCreditCardBeanListMulti(creditCardBeanListMulti);

                } catch (Exception e) {
                    e.printStackTrace();
                    // This fallback copies the home bean's list, so later clears leave it intact.
                    creditCardBeanListMulti = new ArrayList<>(mHomeBean.customer.creditCardList);
                }
                loadDialogWithOtherCards();
            }

        }

        /**
         * A response body triggers the version check with its status and headers. Without a
         * customer in the home bean no dialog opens; otherwise the home bean's saved card and list
         * take the place of the response, while BaseUnica keeps its previous contents.
         */
        @Override
        public void onGenericError(Object response) {
            HttpData httpData = (HttpData) response;

            if (httpData.data != null) {
                VersionControl versionControl = new VersionControl(activity);
                versionControl.validate(httpData.statusCode, httpData.headers);
            }

            if (mHomeBean.customer != null) {
                creditCardBean = mHomeBean.customer.creditCard;
                creditCardBeanListMulti = new ArrayList<>(mHomeBean.customer.creditCardList);
                if (creditCardBean != null) {
                    creditCardBean.setCreditCardBeanListMulti(creditCardBeanListMulti);
                }

                loadDialogWithOtherCards();
            }
        }
    }

    /**
     * Only a successful return from the card screen started by loadNextActivity is handled. A
     * returned RechargeBean replaces the current one before the returned card is applied, so the
     * card lands in the new bean.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_CODE_CONFIRM_RECHARGE && resultCode == Constants.CREDIT_CARD_RESULT_SUCCESS) {
            if (data.hasExtra(Constants.RECHARGE_BEAN)) {
                this.mRechargeBean = (RechargeBean) data.getSerializableExtra(Constants.RECHARGE_BEAN);
            }

            if (data.hasExtra(Constants.CREDIT_CARD_BEAN)) {
                CreditCardBean creditCard = (CreditCardBean) data.getSerializableExtra(Constants.CREDIT_CARD_BEAN);

                if (creditCard != null) {
                    mRechargeBean.customer.creditCard = creditCard;
                    updateTextCardLabel(mRechargeBean.customer.creditCard);
                }
            }
        }
    }

    /**
     * Retry hook for the recharge error dialog.
     */
    ErrorHandlerClickListener mErrorHandlerClickListener = new ErrorHandlerClickListener() {

        @Override
        public void onButtonClick() {
            executeAction();
        }
    };
}
