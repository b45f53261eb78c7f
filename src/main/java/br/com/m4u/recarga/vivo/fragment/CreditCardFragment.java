/*
 * Collects a card number and expiry month and year, or scans the number with the card.io camera
 * activity, and then adds, changes or removes a stored card, or creates a customer before a
 * scheduled recharge, depending on the request code in the fragment arguments. Adding and changing
 * both start with a token request through executeAddCardEldoradoAction.
 * AddCardEldoradoHttpListener then stores the token in mCreditCard and continues with
 * addCreditCard, changeCreditCard or createCustomer, or it goes straight to
 * ConfirmRechargeActivity. Every path shares mCreditCard, progressDialog and myTask, and each
 * listener's setTask hands over the running task so that cancelling the progress dialog can stop
 * it. Watchers on the three fields keep the confirm button's enabled state current, and a layout
 * listener shows a security notice while the keyboard appears to be open.
 */
package br.com.m4u.recarga.vivo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.ConfirmRechargeActivity;
import br.com.m4u.recarga.vivo.activity.ConfirmScheduledRechargeActivity;
import br.com.m4u.recarga.vivo.activity.CreditCardActivity;
import br.com.m4u.recarga.vivo.activity.CreditCardListActivity;
import br.com.m4u.recarga.vivo.bean.CreditCardBean;
import br.com.m4u.recarga.vivo.bean.CustomerBean;
import br.com.m4u.recarga.vivo.bean.RechargeBean;
import br.com.m4u.recarga.vivo.bean.eldorado.CardResultBean;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.error.DialogErrorHandler;
import br.com.m4u.recarga.vivo.error.ErrorHandlerClickListener;
import br.com.m4u.recarga.vivo.filter.FilterCreditCard;
import br.com.m4u.recarga.vivo.fragment.api.BaseFragment;
import br.com.m4u.recarga.vivo.helper.CreditCardHelper;
import br.com.m4u.recarga.vivo.helper.StringHelper;
import br.com.m4u.recarga.vivo.helper.fragment.CreditCardFragmentHelper;
import br.com.m4u.recarga.vivo.http.AppHttpFacade;
import br.com.m4u.recarga.vivo.listeners.DeleteCustomerAccountBuilder;
import br.com.m4u.recarga.vivo.util.AccountUtil;
import br.com.m4u.recarga.vivo.util.DialogUtils;
import br.com.m4u.recarga.vivo.util.Util;
import br.com.bellalio.android.framework.async.http.SimpleHttpResponseStatusListener;
import br.com.bellalio.android.framework.http.HttpData;
import br.com.bellalio.android.framework.util.DialogUtil;
import br.com.bellalio.android.framework.util.LogUtil;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TextWatcher so that the watchers on all three fields can forward to one set of
 * callbacks. Of these callbacks only onTextChanged does any work: it recomputes whether the
 * confirm button is enabled.
 */
public class CreditCardFragment extends BaseFragment implements TextWatcher {

	private static final String TAG = "CreditCardFragment";
	
    /**
     * The root of the inflated layout. Every view lookup goes through it, and its ViewTreeObserver
     * holds keyboardListener from onCreateView until onDestroyView.
     */
    private View mView;

    private EditText mTextCardNumber;

    private ImageView mImageCardBrand;

    private EditText mTextMonth;

    private EditText mTextYear;

    private Button mBtnConfirm;

    private Button mBtnChange;

    private View mBtnReadCard;

    private TextView mTextInfo;

    private TextView mTextInfoAddCreditCard;

    private LinearLayout mViewValidade;

    private LinearLayout mViewAdvise;

    private View mViewSecurity;

    private RechargeBean mRechargeBean;

    /**
     * Holds the card passed in the arguments in exclude and change mode. addCreditCard replaces it
     * with a new bean built from the fields, and after a successful token request that same bean
     * carries the token and has had clearData called on it.
     */
    private CreditCardBean mCreditCard;

    /**
     * The card that is being replaced in change mode. It is set at most once, in
     * executeChangeCreditCardAction, and is later sent to changeCreditCard together with the new
     * card.
     */
    private CreditCardBean mOldCreditCard;

    /**
     * Chooses the flow at every decision point: the title, the confirm button, the keyboard GO
     * action, the routing after a success and the retry. It is read with getInt, which gives 0
     * when the "requestCode" argument is missing.
     */
    private int mRequestCode;

    /**
     * Shared by all the execute*Action methods. Each HTTP listener dismisses whichever dialog was
     * shown last.
     */
    private ProgressDialog progressDialog;

    /**
     * The value read from the arguments in onCreate is replaced in onCreateView by one of two
     * fixed labels, and that label is what all later analytics events use.
     */
    private String eventCategory;

    /**
     * This instance both posts and removes viewSecuritVisible. removeCallbacks only drops
     * runnables that were posted on the same Handler.
     */
    private Handler handler = new Handler();

    /**
     * When true, removing the card deletes the whole customer account instead, and the
     * confirmation text includes the formatted msisdn.
     */
    private boolean isLastCreditCard = false;

    /**
     * Incremented only by the retry listener and shared by every action. Once it passes 2, further
     * retry clicks do nothing.
     */
    private int errosOccurred = 0;

    /**
     * The most recent task handed over through a listener's setTask. Each progress dialog's cancel
     * listener cancels this task if it is not already cancelled.
     */
    private AsyncTask<HttpRequestBase, Void, HttpData> myTask;

    /**
     * Kept in a field so that onDestroyView can remove the same listener instance it registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * The bundle is stored as the fragment arguments, and onCreate reads from it the recharge
     * bean, the card, the category, the last-card flag and the request code.
     */
    public static CreditCardFragment newInstance(Bundle bundle) {
        CreditCardFragment creditCardFragment = new CreditCardFragment();
        creditCardFragment.setArguments(bundle);

        return creditCardFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each key is optional. A missing key leaves that field at its default of null, false or
        // 0.
        if (getArguments() != null) {
            if (getArguments().containsKey(Constants.RECHARGE_BEAN)) {
                mRechargeBean = (RechargeBean) getArguments().getSerializable(Constants.RECHARGE_BEAN);
            }

            if (getArguments().containsKey(Constants.CREDIT_CARD_TO_BE_EXCLUDED)) {
                mCreditCard = (CreditCardBean) getArguments().getSerializable(Constants.CREDIT_CARD_TO_BE_EXCLUDED);
            }

            if (getArguments().containsKey(Constants.CATEGORY_CREDIT_CARD)) {
                eventCategory = (String) getArguments().getSerializable(Constants.CATEGORY_CREDIT_CARD);
            }

            if (getArguments().containsKey(Constants.CREDIT_CARD_IS_LAST)) {
                // The flag is stored as a Serializable Boolean and is unboxed here.
                isLastCreditCard = (Boolean) getArguments().getSerializable(Constants.CREDIT_CARD_IS_LAST);
            }

            mRequestCode = getArguments().getInt("requestCode");
            
            // Only the home and confirm-recharge flows send a screen view. The home flow sends the
            // msisdn only as its MD5 hash.
            if (mRequestCode == Constants.REQUEST_CODE_HOME){
            	String msisdnHash = StringHelper.md5(mHomeBean.customer.msisdn);
            	analyticsHelper.sendScreen("Dados do Cartão de Crédito", msisdnHash, activity);
            }else if (mRequestCode == Constants.REQUEST_CODE_CONFIRM_RECHARGE){
            	// Reads mRechargeBean.value, so the confirm-recharge flow needs a RECHARGE_BEAN
            	// argument.
            	analyticsHelper.sendScreenViewCheckoutStepForValue(mRechargeBean.value, 2, "Dados do Cartão de Crédito", activity);
            }
            
            // Sent whenever arguments exist, whatever the request code is.
            this.adwordsHelper.sendViewTracking(activity, "Dados do Cartão de Crédito");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.recargamulti_fragment_credit_card, container, false);
        
        // Defaults to the new-card title. Exclude and change mode use the plain credit-card title
        // instead.
        int titleRes = R.string.recargaMulti_novo_cartao_de_credito_label;

        if (mRequestCode == Constants.REQUEST_CODE_EXCLUDE_CREDIT_CARD || mRequestCode == Constants.REQUEST_CODE_CHANGE_CREDIT_CARD) {
            titleRes = R.string.recargaMulti_cartao_de_credito_label;
        }

        eventCategory = "App_Recarga_NovoCartao";

        if (mRequestCode == Constants.REQUEST_CODE_ADD_CREDIT_CARD) {
            eventCategory = "App_Recarga_Menu_NovoCartao";
        }

        activity.setTitle(titleRes);

        mImageCardBrand = (ImageView) mView.findViewById(R.id.fragCreditCard_imgBrand);
        mBtnConfirm = (Button) mView.findViewById(R.id.fragCreditCard_btnConfirmCard);
        mBtnChange = (Button) mView.findViewById(R.id.fragCreditCard_btnChangeCard);
        mTextMonth = (EditText) mView.findViewById(R.id.fragCreditCard_edtCardMonth);
        mTextYear = (EditText) mView.findViewById(R.id.fragCreditCard_edtCardYear);
        mViewSecurity = mView.findViewById(R.id.fragCreditCard_textSecurity);
        mTextCardNumber = (EditText) mView.findViewById(R.id.fragCreditCard_edtCardNumber);
        mBtnReadCard = mView.findViewById(R.id.fragCreditCard_btnReadCard);
        mTextInfo = (TextView) mView.findViewById(R.id.fragCreditCard_textInfo);
        mTextInfoAddCreditCard = (TextView) mView.findViewById(R.id.fragCreditCard_titleOutCard);
        mViewValidade = (LinearLayout) mView.findViewById(R.id.fragCreditCard_validadeView);
        mViewAdvise = (LinearLayout) mView.findViewById(R.id.fragCreditCard_adviseView);
        
        // Estimates whether the keyboard is open from the difference between the root view's
        // height and the visible window frame. For example, a root of 1920 with a visible frame
        // from 0 to 1100 gives a difference of 820, which is over 100, so the keyboard counts as
        // visible. A difference of 0 counts as hidden.
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getView().getWindowVisibleDisplayFrame(r);
                int heightDiff = getView().getRootView().getHeight() - (r.bottom - r.top);

                isKeyboardVisible = heightDiff > 100;
                // Removes any pending run before posting, so only one copy of the
                // self-rescheduling runnable is queued at a time.
                handler.removeCallbacks(viewSecuritVisible);
                handler.post(viewSecuritVisible);
            }
        };
        mView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);

        setupBtnReadCard();
        setupTextViews();

        // Dispatch: exclude and change each go through their own confirmation dialog, while add
        // and confirm-recharge go straight to the add flow. Any other code creates a customer when
        // the recharge is scheduled and otherwise adds the card. The watchers drive the button's
        // enabled state, except in exclude mode, where it is enabled explicitly.
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (mRequestCode == Constants.REQUEST_CODE_EXCLUDE_CREDIT_CARD){
            		buttonActionExcludeCreditCard();
            	}else if (mRequestCode == Constants.REQUEST_CODE_CHANGE_CREDIT_CARD){
            		buttonActionChangeCreditCard();
            	}else if (mRequestCode == Constants.REQUEST_CODE_ADD_CREDIT_CARD || mRequestCode == Constants.REQUEST_CODE_CONFIRM_RECHARGE){
            		buttonActionAddCreditCard();
                }else{
                	if (mRechargeBean != null && mRechargeBean.isScheduled()){
                		buttonActionCreateCustomerBeforeRecharge();
                	}else{
                		buttonActionAddCreditCard();
                	}
                }
            }
        });

        // These setups run after setupTextViews, so the setText calls in setupEditCardView go
        // through the watchers. Those watchers refresh the confirm state, and a valid two-digit
        // month can move focus to the year field.
        if (mRequestCode == Constants.REQUEST_CODE_EXCLUDE_CREDIT_CARD) {
            setupRemoveCardView();
        }
        
        if (mRequestCode == Constants.REQUEST_CODE_CHANGE_CREDIT_CARD) {
            setupEditCardView();
        }

        return mView;
    }

    @Override
    public void onDestroyView() {
        // Removing the listener and any pending runnable stops both from touching views that have
        // been destroyed.
        mView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        handler.removeCallbacks(viewSecuritVisible);
        super.onDestroyView();
    }

    /**
     * The card number appears only as a hint showing its last digits. The field text stays empty,
     * so addCreditCard reads only what the user types as the new number, while month and year are
     * filled in ready to be edited.
     */
    private void setupEditCardView(){

        mTextCardNumber.setHint(mCreditCard.getLastNumbers());
        mTextMonth.setText(mCreditCard.getMonth());
        mTextYear.setText(mCreditCard.getYearLastDigits());

        buildFlag();
    }

    /**
     * All fields are disabled and every hint, info and read-card view is hidden. The confirm
     * button is enabled by hand, because no typing will happen to enable it through the watchers.
     */
    private void setupRemoveCardView() {
        mTextCardNumber.setHint(mCreditCard.getLastNumbers());
        mTextCardNumber.setEnabled(false);
        mTextMonth.setEnabled(false);
        mTextYear.setEnabled(false);

        mBtnConfirm.setText(activity.getResources().getString(R.string.recargaMulti_creditCard_button_remove));
        mBtnConfirm.setEnabled(true);

        setupBtnChangeCard();

        mTextInfo.setVisibility(View.GONE);
        mTextInfoAddCreditCard.setVisibility(View.GONE);
        mViewAdvise.setVisibility(View.GONE);
        mViewValidade.setVisibility(View.GONE);
        mBtnReadCard.setVisibility(View.GONE);

        buildFlag();
    }

    /**
     * The brand comes from the stored flag name, because the full number is not available here.
     * The resource id is also stored as the image's tag, in the same way the number watcher does
     * it.
     */
    private void buildFlag() {
        int brandImage = CreditCardHelper.getBrandImageByFlag(mCreditCard.getFlagName());

        mImageCardBrand.setImageResource(brandImage);
        mImageCardBrand.setTag(brandImage);
    }

    /**
     * A weight sum of 2 lets the change and confirm buttons share the row.
     */
    private void setupBtnChangeCard() {
        mBtnChange.setEnabled(true);
        mBtnChange.setVisibility(View.VISIBLE);
        mBtnConfirm.setGravity(Gravity.CENTER);

        LinearLayout btnContainer = (LinearLayout) mView.findViewById(R.id.fragCreditCard_btnChangeAndConfirmContainer);
        btnContainer.setWeightSum(2.0f);

        mBtnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens the card screen in change mode with the same card and recharge bean.
                // Finishing the current activity removes the remove-card screen from the back
                // stack.
                Intent intent = new Intent(activity, CreditCardActivity.class);
                intent.putExtra("requestCode", Constants.REQUEST_CODE_CHANGE_CREDIT_CARD);
                intent.putExtra(Constants.CATEGORY_CREDIT_CARD, "App_Recarga_AlterarCartao");
                intent.putExtra(Constants.CREDIT_CARD_TO_BE_EXCLUDED, mCreditCard);
                intent.putExtra(Constants.RECHARGE_BEAN, mRechargeBean);
                
                startActivity(intent);

                activity.finish();
            }
        });
    }

    private void setupBtnReadCard() {
        // Posted rather than run at once, so the camera check runs after the current message,
        // which is after onCreateView returns.
        Handler handler = new Handler();

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!CardIOActivity.canReadCardWithCamera()) {
                    mBtnReadCard.setVisibility(View.GONE);
                }
            }
        });

        mBtnReadCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                analyticsHelper.sendEventForLabelClickedButtonX(eventCategory, "Ler_Cartao");

                Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);

                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
                scanIntent.putExtra(CardIOActivity.EXTRA_LANGUAGE_OR_LOCALE, "pt_BR");
                scanIntent.putExtra(CardIOActivity.EXTRA_GUIDE_COLOR, getActivity().getResources().getColor(R.color.recargaMulti_color_primary));
                scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, false);
                scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, true);

                // onActivityResult recognises the scan by its EXTRA_SCAN_RESULT extra, not by this
                // request code. Only the number is required, manual entry is suppressed and the
                // confirmation screen is kept.
                startActivityForResult(scanIntent, 37);
            }
        });
    }


    private void setupTextViews() {
        // FilterCreditCard is applied to every edit of the number field.
        mTextCardNumber.setFilters(new InputFilter[]{new FilterCreditCard()});

        mTextCardNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The brand is detected from the digits with the spaces removed, so "4111 1111" is
                // checked as "41111111". The image is made visible on every change because
                // focus-loss validation can hide it.
                mImageCardBrand.setVisibility(View.VISIBLE);
                int brandImage = CreditCardHelper.getBrandImage(s.toString().replace(" ", ""));
                mImageCardBrand.setImageResource(brandImage);
                mImageCardBrand.setTag(brandImage);

                CreditCardFragment.this.onTextChanged(s, start, before, count);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                CreditCardFragment.this.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void afterTextChanged(Editable s) {
                CreditCardFragment.this.afterTextChanged(s);
            }

        });
        mTextCardNumber.setOnFocusChangeListener(editTextFocusListener);

        mTextMonth.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CreditCardFragment.this.onTextChanged(s, start, before, count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                CreditCardFragment.this.beforeTextChanged(s, start, count, after);

            }

            @Override
            public void afterTextChanged(Editable s) {
                String mes = s.toString();

                // Jump to the year field once a valid two-digit month is typed
                if (mes != null && mes.length() == 2) {
                    try {
                        // Integer.parseInt throws on input that is not numeric, and the exception
                        // is caught and logged. "07" parses to 7 and moves focus to the year
                        // field, while "13" leaves focus where it is.
                        int month = Integer.parseInt(mes);

                        if (month >= 1 && month <= 12) {
                            mTextYear.requestFocus();
                        }
                    } catch (Exception e) {
                        LogUtil.error(TAG, "M\u221a\u2122s inv\u221a\u00b0lido", e);
                    }
                }

                CreditCardFragment.this.afterTextChanged(s);

                // Runs after every change to either the month or the year, so the pair is checked
                // again whichever field changed.
                CreditCardFragmentHelper.revalidDate(mTextMonth, mTextYear);
            }
        });
        mTextMonth.setOnFocusChangeListener(editTextFocusListener);

        mTextYear.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CreditCardFragment.this.onTextChanged(s, start, before, count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                CreditCardFragment.this.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void afterTextChanged(Editable s) {
                CreditCardFragment.this.afterTextChanged(s);

                CreditCardFragmentHelper.revalidDate(mTextMonth, mTextYear);
            }
        });
        mTextYear.setOnFocusChangeListener(editTextFocusListener);

        // Submits only when enableConfirmButton returns true. It follows the confirm-button
        // dispatch except that it has no exclude branch, and in exclude mode the year field is
        // disabled anyway. Returning false leaves the action unconsumed.
        mTextYear.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (enableConfirmButton()) {
                    	if (mRequestCode == Constants.REQUEST_CODE_ADD_CREDIT_CARD || mRequestCode == Constants.REQUEST_CODE_CONFIRM_RECHARGE) {
                            buttonActionAddCreditCard();
                        } else if (mRequestCode == Constants.REQUEST_CODE_CHANGE_CREDIT_CARD){
                        	buttonActionChangeCreditCard();
                        } else if (mRechargeBean != null && mRechargeBean.isScheduled()) {
                            buttonActionCreateCustomerBeforeRecharge();
                        } else {
                            buttonActionAddCreditCard();
                        }
                    }
                }

                return false;
            }
        });
    }

    /**
     * Runs only when a non-empty field loses focus. When both month and year are filled, the pair
     * is checked together and both errors are set or both cleared. When only one is filled, that
     * field alone is checked. For example, leaving a month of "13" with an empty year runs
     * editMonthIsValid.
     */
    View.OnFocusChangeListener editTextFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                String value = ((TextView) v).getText().toString();

                if (value.length() > 0) {
                    if (v.getId() == R.id.fragCreditCard_edtCardNumber) {
                        if (!CreditCardFragmentHelper.editCardIsValid(mTextCardNumber, mImageCardBrand)) {
                            Util.setEditTextError((EditText) v, "número do cartão inválido");
                            // The brand image is hidden together with the error. The number
                            // watcher shows it again on the next edit.
                            mImageCardBrand.setVisibility(View.GONE);
                        }
                    } else if ((v.getId() == R.id.fragCreditCard_edtCardMonth || v.getId() == R.id.fragCreditCard_edtCardYear)
                            && (mTextMonth.getText().toString().length() > 0 && mTextYear.getText().toString().length() > 0)) {
                        if (!CreditCardFragmentHelper.editValidityIsValid(mTextMonth, mTextYear)) {
                            Util.setEditTextError(mTextMonth, "Data inválida");
                            Util.setEditTextError(mTextYear, "Data inválida");
                        } else {
                            Util.setEditTextError(mTextMonth, null);
                            Util.setEditTextError(mTextYear, null);
                        }
                    } else if (v.getId() == R.id.fragCreditCard_edtCardMonth) {
                        if (!CreditCardFragmentHelper.editMonthIsValid(mTextMonth)) {
                            Util.setEditTextError((EditText) v, "Mês inválido");
                        }
                    } else if (v.getId() == R.id.fragCreditCard_edtCardYear) {
                        if (!CreditCardFragmentHelper.editYearIsValid(mTextYear)) {
                            Util.setEditTextError((EditText) v, "Ano inválido");
                        }
                    }
                }
            }
        }
    };

    public void executeChangeCreditCardAction() {
        // The dialog is indeterminate and cancelable. Cancelling it cancels myTask, if one has
        // been handed over.
        progressDialog = ProgressDialog.show(activity, "", getString(R.string.recargaMulti_creditCard_msg_dialogChangingCreditCard), true, true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (myTask != null && !myTask.isCancelled()) {
                    myTask.cancel(true);
                }
            }
        });
        
        // The current card must be saved before addCreditCard replaces mCreditCard, because
        // changeCreditCard later needs the old card and the new one. A retry keeps the saved one.
        if (mOldCreditCard == null) {
            mOldCreditCard = mCreditCard;
        }
        // Builds the new card from the fields and requests its token. The token listener then
        // calls changeCreditCard with mOldCreditCard and the new card.
        addCreditCard();
        executeAddCardEldoradoAction(mCreditCard);
	}
    
    public void executeRemoveCreditCardAction() {

        // When this is the last card, the account is deleted instead. That path shows its own
        // progress dialog through DeleteCustomerAccountBuilder, not progressDialog.
        if (isLastCreditCard) {
            executeExcludeAccountAction();
        } else {
            progressDialog = ProgressDialog.show(activity, "", getString(R.string.recargaMulti_creditCard_msg_dialogExcludingCreditCard), true, true, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (myTask != null && !myTask.isCancelled()) {
                        myTask.cancel(true);
                    }
                }
            });

            // On success, GenericCreditCardHttpListener returns the removed card from the
            // arguments to the calling activity.
            new AppHttpFacade(new GenericCreditCardHttpListener(activity, mErrorHandlerClickListener), activity).removeCreditCard(mCreditCard);
        }
    }

    public void executeExcludeAccountAction() {
        // The builder collects the activity, this fragment and the retry listener, and Build
        // returns the listener that the facade reports to.
        DeleteCustomerAccountBuilder builder = new DeleteCustomerAccountBuilder();
        builder.addActivity(activity);
        builder.addFragment(this);
        builder.addListener(mErrorHandlerClickListener);
        builder.useProgressDialog(true);

        new AppHttpFacade(builder.Build(), activity).deleteCustomer();
    }

    /**
     * Expects mCreditCard to be already built from the fields, as
     * buttonActionCreateCustomerBeforeRecharge does. The customer is created only after the token
     * request succeeds.
     */
    public void executeCreateCustomerBeforeRechargeAction() {
        progressDialog = ProgressDialog.show(activity, "", getString(R.string.recargaMulti_creditCard_msg_dialogCreatingCustomer), true, true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (myTask != null && !myTask.isCancelled()) {
                    myTask.cancel(true);
                }
            }
        });

        executeAddCardEldoradoAction(mCreditCard);

    }

    public void executeAddCreditCardAction() {
        progressDialog = ProgressDialog.show(activity, "", getString(R.string.recargaMulti_creditCard_msg_dialogAddingCreditCard), true, true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (myTask != null && !myTask.isCancelled()) {
                    myTask.cancel(true);
                }
            }
        });

        executeAddCardEldoradoAction(mCreditCard);
    }

    public void executeAddCardEldoradoAction(CreditCardBean card) {
        // Every add, change and customer-creation flow passes through here.
        // AddCardEldoradoHttpListener decides what happens next.
        new AppHttpFacade(new AddCardEldoradoHttpListener(activity, mErrorHandlerClickListener), activity).addCreditCardEldorado(card);
    }

    /**
     * Only the dialog's positive button starts the change. The event label sent here is "Excluir".
     */
    public void buttonActionChangeCreditCard() {
        analyticsHelper.sendEventForLabelClickedButtonX("App_Recarga_AlterarCartao", "Excluir");

        DialogUtils.showAlertDialogWithTwoButtons(activity,
        		activity.getString(R.string.credit_card_title_dialog_to_edit),
        		activity.getString(R.string.credit_card_message_dialog_to_edit),
        		activity.getString(R.string.recargaMulti_button_edit),
        		activity.getString(R.string.recargaMulti_button_cancel),

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	CreditCardFragment.this.executeChangeCreditCardAction();
                    }
                });
	}

	public void buttonActionExcludeCreditCard() {
        analyticsHelper.sendEventForLabelClickedButtonX("App_Recarga_Menu_AlterarCartao", "Excluir");

        String msgConfirmExclude = activity.getString(R.string.credit_card_message_dialog_to_exclude);

        if (isLastCreditCard) {
            String msisdn = AccountUtil.getMsisdnFormatted(activity);
            // Builds the message with String.format from the resource string and the formatted
            // msisdn.
            msgConfirmExclude = String.format(activity.getString(R.string.credit_card_message_dialog_to_exclude_with_account_exclusion), msisdn);
        }

        DialogUtils.showAlertDialogWithTwoButtons(activity,
        		activity.getString(R.string.credit_card_title_dialog_to_exclude),
                msgConfirmExclude,
                activity.getString(R.string.recargaMulti_button_yes),
                activity.getString(R.string.recargaMulti_button_no),

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CreditCardFragment.this.executeRemoveCreditCardAction();
                    }
                });
    }

    public void buttonActionCreateCustomerBeforeRecharge() {
        // The customer's creditCard and mCreditCard are the same object. The token and the
        // clearData call made later by the token listener therefore also apply to the card
        // attached to the customer. This path needs mRechargeBean.customer to be non-null.
        addCreditCard();
        mRechargeBean.customer.creditCard = mCreditCard;
        executeCreateCustomerBeforeRechargeAction();
    }

    public void buttonActionAddCreditCard() {
    	addCreditCard();
        executeAddCreditCardAction();
    }
    
    /**
     * Always creates a new bean, so each submit or retry reads the current field values. For
     * example, "4111 1111 1111 1234" becomes number "4111111111111234" with lastNumbers "1234". A
     * number shorter than 4 digits leaves lastNumbers unset.
     */
    private void addCreditCard(){
    	mCreditCard = new CreditCardBean();
        mCreditCard.number = mTextCardNumber.getText().toString().replace(" ", "");

        if (mCreditCard.number.length() - 4 >= 0) {
            mCreditCard.lastNumbers = mCreditCard.number.substring(mCreditCard.number.length() - 4);
        }

        mCreditCard.flag = CreditCardHelper.getBrand(mCreditCard.number);
        mCreditCard.month = mTextMonth.getText().toString();
        mCreditCard.year = mTextYear.getText().toString();

        analyticsHelper.sendEventForLabelFilledFieldX(eventCategory, "Numero_Cartao");
        analyticsHelper.sendEventForLabelFilledFieldX(eventCategory, "Mes_validade");
        analyticsHelper.sendEventForLabelFilledFieldX(eventCategory, "Ano_validade");
        analyticsHelper.sendEventForLabelClickedButtonX(eventCategory, "Continuar");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String resultDisplayStr;

        // A missing intent or a missing scan extra is treated as a cancelled scan, and the result
        // code is not checked.
        if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

            // Never log a raw card number; only the redacted form is logged
            resultDisplayStr = "Card Number: " + scanResult.getRedactedCardNumber() + "  ";

            // setText fires the number watcher, which updates the brand image and the confirm
            // state. The scanned expiry is only logged and is never put into the month or year
            // fields.
            mTextCardNumber.setText(scanResult.getFormattedCardNumber());
            // Focus moves to the month field and the keyboard is forced open, because the expiry
            // still has to be typed.
            mTextMonth.requestFocus();

            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mTextMonth, 0);
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            resultDisplayStr += "Expiration Date: " + scanResult.expiryMonth + "/" + scanResult.expiryYear + "  ";

            if (scanResult.cvv != null) {
                // Never log or display a CVV
                resultDisplayStr += "CVV has " + scanResult.cvv.length() + " digits.  ";
            }

            if (scanResult.postalCode != null) {
                resultDisplayStr += "Postal Code: " + scanResult.postalCode + "  ";
            }
        } else {
            resultDisplayStr = "Scan was canceled.";
        }
        Log.d("CARD.IO", resultDisplayStr);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shared by all three fields, so a change to any one of them re-evaluates the button.
        mBtnConfirm.setEnabled(this.enableConfirmButton());
    }

    private boolean enableConfirmButton() {
        // Both checks must pass. The brand image view is passed along with the number field.
        boolean editCardValid = CreditCardFragmentHelper.editCardIsValid(mTextCardNumber, mImageCardBrand);
        boolean editValidityValid = CreditCardFragmentHelper.editValidityIsValid(mTextMonth, mTextYear);

        return editCardValid && editValidityValid;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Written by the layout listener and read by viewSecuritVisible.
     */
    private boolean isKeyboardVisible;

    /**
     * While the keyboard is visible, it shows the security notice and checks again every 300 ms.
     * Once the keyboard is hidden, it hides the notice and stops rescheduling itself.
     */
    public Runnable viewSecuritVisible = new Runnable() {

        @Override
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
     * Handles the token response. It either continues with a second request or opens the recharge
     * confirmation.
     */
    private class AddCardEldoradoHttpListener extends DialogErrorHandler implements SimpleHttpResponseStatusListener {

        public AddCardEldoradoHttpListener(Activity activity, ErrorHandlerClickListener errorHandlerClickListener) {
            super(activity, errorHandlerClickListener);
        }

        @Override
        public void onSuccess(Object data) {
            HttpData httpData = (HttpData) data;

            // A null response or an empty body goes to the error path without any parsing.
            if (httpData != null && !TextUtils.isEmpty(httpData.data)) {
                try {
                    CardResultBean cardResultBean = new CardResultBean(new JSONObject(httpData.data));
                    // The token is stored on the same bean that clearData is called on next, so
                    // every holder of this reference sees the tokenised card.
                    mCreditCard.cardToken = cardResultBean.card.key;
                    mCreditCard.clearData();
                    
                    // If the customer has no card and a recharge that is not scheduled is under way,
                    // no further request is made; the card goes straight to the recharge confirmation.
                    if (mHomeBean.customer.creditCard != null || mRechargeBean == null || mRechargeBean.isScheduled()){
                    	
                        // Add and confirm-recharge save the card, change sends the old and new
                        // cards, and any other code creates the customer for a scheduled recharge
                        // that has a customer. Everything else is reported as an error.
                        if (mRequestCode == Constants.REQUEST_CODE_ADD_CREDIT_CARD || mRequestCode == Constants.REQUEST_CODE_CONFIRM_RECHARGE) {
                            new AppHttpFacade(new GenericCreditCardHttpListener(activity, mErrorHandlerClickListener), activity).addCreditCard(mCreditCard);
                        } else if(mRequestCode == Constants.REQUEST_CODE_CHANGE_CREDIT_CARD){
                        	new AppHttpFacade(new GenericCreditCardHttpListener(activity, mErrorHandlerClickListener), activity).changeCreditCard
                        					(mOldCreditCard, mCreditCard);
                        } else{
                        	if (mRechargeBean.isScheduled() && mRechargeBean.customer != null){
                        		new AppHttpFacade(new CreateCustomerHttpListener(activity, mErrorHandlerClickListener), activity).createCustomer(mRechargeBean.customer);
                        	}else{
                        		onGenericError(data);
                        	}
                        }

                    } else {
                    	// Reached only when the customer has no card and a recharge that is not
                    	// scheduled exists. Finishing the activity leaves the confirmation screen
                    	// on top.
                    	if (mRechargeBean.customer != null){
	                        mRechargeBean.customer.creditCard = mCreditCard;
	                        ConfirmRechargeActivity.start(activity, mRechargeBean);
	                        activity.finish();
                    	}else{
                    		onGenericError(data);
                    	}
                    }
                } catch (Exception e) {
                    // Also catches exceptions that are not JSON errors, such as a missing card in
                    // the result. onGenericError then parses the same data again.
                    LogUtil.error(TAG, "Erro ao parsear resultado do cartão.", e);
                    onGenericError(data);
                }
            } else {
                onGenericError(data);
            }

        }

        @Override
        public void onGenericError(Object data) {
            // Dismisses the dialog only while the activity is not finishing and the dialog is
            // still showing.
            if (progressDialog != null && !activity.isFinishing()) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            HttpData httpData = (HttpData) data;

            if (httpData != null && httpData.data != null) {
                try {
                    CardResultBean cardResultBean = new CardResultBean(new JSONObject(httpData.data));

                    // Only an invalid-card result shows a dialog here. Any other parsed result
                    // leaves the progress dialog dismissed and shows nothing more.
                    if (cardResultBean.result.isInvalidCardError()) {
                        AlertDialog alert = DialogUtil.showAlertDialog(activity, getString(R.string.recargaMulti_dialog_label_atention),
                                getString(R.string.recargaMulti_creditCard_msg_invalidCard), getString(R.string.recargaMulti_button_correct), true,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        DialogUtils.customizeDialog(activity, alert);
                    }
                } catch (JSONException e) {
                    LogUtil.error(TAG, "Erro ao parsear resultado do cartão.", e);
                    // A body that cannot be parsed, or a missing body, falls back to the base
                    // DialogErrorHandler handling, which receives mErrorHandlerClickListener.
                    super.onGenericError(data);
                }
            } else {
                super.onGenericError(data);
            }
        }

        @Override
        public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> task) {
            // Storing the task lets the progress dialog's cancel listener stop it.
            myTask = task;
        }
    }

    /**
     * Handles the final request of the add, change and remove flows, and dismisses progressDialog
     * before routing.
     */
    private class GenericCreditCardHttpListener extends DialogErrorHandler implements SimpleHttpResponseStatusListener {

        public GenericCreditCardHttpListener(Activity activity, ErrorHandlerClickListener errorHandlerClickListener) {
            super(activity, errorHandlerClickListener);
        }

        @Override
        public void onSuccess(Object data) {
            if (progressDialog != null && !activity.isFinishing()) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            HttpData httpData = (HttpData) data;

            if (httpData != null) {
                // Exclude and add return the card to the calling activity with
                // CREDIT_CARD_RESULT_SUCCESS and finish. In exclude mode this is the card taken
                // from the arguments.
                if (mRequestCode == Constants.REQUEST_CODE_EXCLUDE_CREDIT_CARD || mRequestCode == Constants.REQUEST_CODE_ADD_CREDIT_CARD) {
                    Intent intent = new Intent();
                    intent.putExtra(Constants.CREDIT_CARD_BEAN, mCreditCard);

                    activity.setResult(Constants.CREDIT_CARD_RESULT_SUCCESS, intent);

                    activity.finish();
                } else if (mRequestCode == Constants.REQUEST_CODE_CHANGE_CREDIT_CARD) {
                	// Change mode goes back to the card list and passes along the recharge bean,
                	// which may be null.
                	Intent intent = new Intent(activity, CreditCardListActivity.class);
	                intent.putExtra(Constants.RECHARGE_BEAN, mRechargeBean);
	                activity.startActivity(intent);
	                activity.finish();
                    
                }else {
                    // Every other code attaches the card to the recharge customer and opens the
                    // recharge confirmation with a success title and message. Without a customer
                    // it goes to the error path.
                    if (mRechargeBean != null && mRechargeBean.customer != null) {
                        mRechargeBean.customer.creditCard = mCreditCard;

                        Bundle bundle = new Bundle();
                        bundle.putString(Constants.MSG_TITLE, activity.getString(R.string.recargaMulti_novo_cartao_de_credito_label));
                        bundle.putString(Constants.MSG_BODY, activity.getString(R.string.recargaMulti_msg_dialogAddCardSuccess));

                        ConfirmRechargeActivity.start(activity, mRechargeBean, bundle);
                    } else {
                        onGenericError(data);
                    }
                }
            }
        }

        @Override
        public void onGenericError(Object data) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            HttpData httpData = (HttpData) data;

            if (httpData != null && httpData.data != null) {
                try {
                    CardResultBean cardResultBean = new CardResultBean(new JSONObject(httpData.data));

                    String message = getString(R.string.recargaMulti_creditCard_msg_invalidCard);

                    // The server's message is used when it is non-empty. Otherwise, for example
                    // with "", the default invalid-card text is shown.
                    if (cardResultBean.message != null && !cardResultBean.message.isEmpty()) {
                        message = cardResultBean.message;
                    }

                    AlertDialog alert = DialogUtil.showAlertDialog(activity, getString(R.string.recargaMulti_dialog_label_atention),
                            message, getString(R.string.recargaMulti_button_correct), true,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    DialogUtils.customizeDialog(activity, alert);
                } catch (JSONException e) {
                    LogUtil.error(TAG, "Erro ao parsear resultado do cartao.", e);
                    super.onGenericError(data);
                }
            } else {
                super.onGenericError(data);
            }
        }

        @Override
        public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> task) {
            myTask = task;
        }

    }

    /**
     * Used only after a successful token request in the scheduled-recharge branch. progressDialog
     * was set by whichever execute*Action started the chain.
     */
    private class CreateCustomerHttpListener extends DialogErrorHandler implements SimpleHttpResponseStatusListener {
    	
        public CreateCustomerHttpListener(Activity activity, ErrorHandlerClickListener errorHandlerClickListener) {
            super(activity, errorHandlerClickListener);
        }

        @Override
        public void onSuccess(Object data) {
        	progressDialog.dismiss();
        	HttpData httpData = (HttpData) data;
        	
			if (httpData != null) {
				try {
					// The parsed customer replaces mHomeBean.customer and is also given to the
					// recharge bean before the scheduled-recharge confirmation opens.
					CustomerBean customer = new CustomerBean(new JSONObject(httpData.data));
				    mHomeBean.customer = customer;
				    mRechargeBean.setNewCustomer(customer);

				    ConfirmScheduledRechargeActivity.start(activity, mRechargeBean);
				} catch (JSONException e) {
					e.printStackTrace();
					super.onGenericError(data);
				}
			}
        }

        @Override
        public void onGenericError(Object data) {
            progressDialog.dismiss();
            HttpData httpData = (HttpData) data;

            if (httpData != null && httpData.data != null) {
                try {
                    CardResultBean cardResultBean = new CardResultBean(new JSONObject(httpData.data));

                    String message = getString(R.string.recargaMulti_creditCard_msg_invalidCard);

                    // Chooses the message the same way as GenericCreditCardHttpListener: the
                    // server's text when it is non-empty, otherwise the invalid-card text.
                    if (cardResultBean.message != null && !cardResultBean.message.isEmpty()) {
                        message = cardResultBean.message;
                    }

                    AlertDialog alert = DialogUtil.showAlertDialog(activity, getString(R.string.recargaMulti_dialog_label_atention),
                            message, getString(R.string.recargaMulti_button_correct), true,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    DialogUtils.customizeDialog(activity, alert);
                } catch (JSONException e) {
                    LogUtil.error(TAG, "Erro ao parsear resultado do cartao.", e);
                    super.onGenericError(data);
                }
            } else {
                super.onGenericError(data);
            }
        }
    }
    
    /**
     * Every HTTP listener here receives this listener. Its button re-runs the action for the
     * current request code, following the same dispatch as the confirm button. An add rebuilds
     * the card from the fields, because a token request clears the card it sent.
     */
    ErrorHandlerClickListener mErrorHandlerClickListener = new ErrorHandlerClickListener() {

		@Override
		public void onButtonClick() {
			
			// Retry the last action, at most twice
			errosOccurred++;
			// The counter is shared by every action and listener for the fragment's lifetime, so
			// clicks from different failures all count toward the same limit of two retries.
			if (errosOccurred > 2){
				return;
			}
			
			// Exclude and change call their execute methods directly, which skips the confirmation
			// dialogs shown by the button actions. The change action rebuilds the card from the
			// fields itself.
			if (mRequestCode == Constants.REQUEST_CODE_EXCLUDE_CREDIT_CARD){
        		executeRemoveCreditCardAction();
        	}else if (mRequestCode == Constants.REQUEST_CODE_CHANGE_CREDIT_CARD){
        		executeChangeCreditCardAction();
        	}else if (mRequestCode == Constants.REQUEST_CODE_ADD_CREDIT_CARD || mRequestCode == Constants.REQUEST_CODE_CONFIRM_RECHARGE){
        		buttonActionAddCreditCard();
            }else{
            	if (mRechargeBean != null && mRechargeBean.isScheduled()){
            		buttonActionCreateCustomerBeforeRecharge();
            	}else{
            		buttonActionAddCreditCard();
            	}
            }
		}
	};
}
