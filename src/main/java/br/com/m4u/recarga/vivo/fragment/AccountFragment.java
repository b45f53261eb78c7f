/*
 * Collects a customer's name, email and two opt-in flags in one of two modes chosen by the
 * "editaccount" argument. In edit mode it pre-fills the fields from the inherited mHomeBean
 * customer, offers account deletion and sends the changes through AppHttpFacade, with
 * ChangeCustomerAccount handling the reply. In recharge mode it copies the data into the
 * RechargeBean from the arguments and opens CreditCardActivity. The fragment is the TextWatcher
 * for both text fields, so every edit re-checks which button and checkboxes are enabled.
 */
package br.com.m4u.recarga.vivo.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.CreditCardActivity;
import br.com.m4u.recarga.vivo.activity.HomeActivity;
import br.com.m4u.recarga.vivo.bean.CustomerBean;
import br.com.m4u.recarga.vivo.bean.RechargeBean;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.error.DialogErrorHandler;
import br.com.m4u.recarga.vivo.error.ErrorHandlerClickListener;
import br.com.m4u.recarga.vivo.fragment.api.BaseFragment;
import br.com.m4u.recarga.vivo.helper.StringHelper;
import br.com.m4u.recarga.vivo.http.AppHttpFacade;
import br.com.m4u.recarga.vivo.listeners.DeleteCustomerAccountBuilder;
import br.com.m4u.recarga.vivo.util.AccountUtil;
import br.com.m4u.recarga.vivo.util.Util;
import br.com.bellalio.android.framework.async.http.SimpleHttpResponseStatusListener;
import br.com.bellalio.android.framework.http.HttpData;
import br.com.bellalio.android.framework.util.DialogUtil;
import br.com.bellalio.android.framework.util.PreferencesUtils;

/**
 * @class AccountFragment
 * <p>
 * Fragment que contem informacoes do cliente desejado e tbm botao de confirmacao
 * para acesso a tela de dados do cartao.
 */
public class AccountFragment extends BaseFragment implements TextWatcher {

    private static final String TAG = "AccountFragment";

    private Button mBtnContinue;

    private EditText mEdtName;

    private EditText mEdtEmail;

    private CheckBox mCheckNewsletter;

    private CheckBox mCheckReceipt;

    private View mView;

    /**
     * Shown right after the change request is sent and dismissed by both ChangeCustomerAccount
     * callbacks.
     */
    private ProgressDialog progressDialog;

    private Button mBtnCancelAccount;

    /**
     * Read from the boolean "requestCode" argument; when true, the credit card intent carries
     * REQUEST_CODE_CONFIRM_RECHARGE.
     */
    private boolean isBaseUnica;

    /**
     * Read from the "editaccount" argument; it selects the edit-customer path over the recharge
     * path in loadComponents, executeAction and both checkbox listeners.
     */
    private boolean isEditAccount;

    private RechargeBean mRechargeBean;

    private TextView titleView;

    public AccountFragment() {

    }

    /**
     * Retry listener handed to ChangeCustomerAccount; it runs executeAction again, which re-reads
     * the fields and builds a fresh request.
     */
    ErrorHandlerClickListener mErrorHandlerClickListener = new ErrorHandlerClickListener() {

        @Override
        public void onButtonClick() {
            executeAction();
        }
    };

    public static AccountFragment newInstance(Bundle bundle) {
        AccountFragment accountFragment = new AccountFragment();
        accountFragment.setArguments(bundle);
        return accountFragment;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments both mode flags stay false, mRechargeBean stays null and no screen
        // view is sent.
        if (getArguments() == null)
            return;

        if (getArguments().containsKey(Constants.RECHARGE_BEAN)) {
            mRechargeBean = (RechargeBean) getArguments().getSerializable(Constants.RECHARGE_BEAN);
        }

        // getBoolean returns false for a missing key, so a caller that omits either key gets the
        // recharge, non-confirm behaviour.
        isBaseUnica = getArguments().getBoolean("requestCode");
        isEditAccount = getArguments().getBoolean("editaccount");

        // Edit mode with a known customer reports the screen with an MD5 of the msisdn; every
        // other case reports checkout step 1 using the recharge value.
        if(isEditAccount && mHomeBean.customer != null) {
            String msisdnHash = StringHelper.md5(mHomeBean.customer.msisdn);
            analyticsHelper.sendScreen("Dados Pessoais", msisdnHash, activity);
        } else {
            analyticsHelper.sendScreenViewCheckoutStepForValue(mRechargeBean.value, 1, "Dados Pessoais", activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.recargamulti_fragment_register_account, container, false);

        loadComponents();

        return mView;
    }

    /**
     * Metodo de instancia dos campos da tela.
     */
    private void loadComponents() {
        titleView = (TextView) mView.findViewById(R.id.fragRegisterAcc_titleView);

        mEdtName = (EditText) mView.findViewById(R.id.fragRegisterAcc_edtName);
        // Both text fields share this fragment as their watcher, so a change to either one runs
        // onTextChanged over both fields.
        mEdtName.addTextChangedListener(this);

        mEdtEmail = (EditText) mView.findViewById(R.id.fragRegisterAcc_edtEmail);
        mEdtEmail.addTextChangedListener(this);

        mCheckNewsletter = (CheckBox) mView.findViewById(R.id.fragRegisterAcc_checkNewletter);

        mCheckReceipt = (CheckBox) mView.findViewById(R.id.fragRegisterAcc_checkReceipt);

        mBtnContinue = (Button) mView.findViewById(R.id.fragConfirmRecharge_btnConfirm);
        mBtnContinue.setOnClickListener(new View.OnClickListener() {

            /*
             * (non-Javadoc)
             * @see android.view.View.OnClickListener#onClick(android .view.View)
             */
            @Override
            public void onClick(View v) {
                executeAction();
            }
        });

        mCheckNewsletter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    analyticsHelper.sendEventForLabelButtonSelectedX("App_Recarga_DadosPessoais", "Informacoes_Ofertas");
                }

                // In edit mode the button starts disabled, so toggling an opt-in counts as a
                // change that enables it even when no text was edited.
                if (isEditAccount) {
                    mBtnContinue.setEnabled(true);
                }
            }
        });

        mCheckReceipt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isEditAccount) {
                    mBtnContinue.setEnabled(true);
                }
            }
        });

        if (isEditAccount) {

            titleView.setText(getString(R.string.recargaMulti_registerAccount_title_info_is_edit));
            activity.setTitle(R.string.recargaMulti_creditCustomer_label);

            mBtnContinue.setText(R.string.recargaMulti_creditCard_button_confirm);
            mEdtName.setText("");

            if (mHomeBean.customer != null) {
                // Filling the fields fires onTextChanged, and setChecked fires the checkbox
                // listeners, and either one can enable the button.
                mEdtName.append(mHomeBean.customer.name);
                mEdtEmail.setText(mHomeBean.customer.email);
                mCheckNewsletter.setChecked(mHomeBean.customer.optInNewsletter);
                mCheckReceipt.setChecked(mHomeBean.customer.optInReceipt);
            }

            setupCancelButton();

            // Must come after the pre-fill above, so the button is disabled until the user
            // actually changes something.
            mBtnContinue.setEnabled(false);

        } else {

            // Recharge mode only: stores "firstAttempt" as true in the app preferences.
            PreferencesUtils.savePreference(activity, "firstAttempt", Boolean.valueOf(true));

        }
    }

    /**
     * Called only in edit mode; both the container and the button are made visible, along with the
     * click handler that asks for confirmation.
     */
    public void setupCancelButton() {
        LinearLayout conteiner = (LinearLayout) mView.findViewById(R.id.fragRegisterAccount_CancelContainer);
        mBtnCancelAccount = (Button) mView.findViewById(R.id.fragRegisterAccount_btnCancelAccount);
        mBtnCancelAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogToConfirmCancelAccount();
            }
        });

        conteiner.setVisibility(View.VISIBLE);
        mBtnCancelAccount.setVisibility(View.VISIBLE);
    }

    public void showDialogToConfirmCancelAccount() {
        String title = getString(R.string.recargaMulti_dialog_label_atention);
        String ok = getString(R.string.recargaMulti_button_exclude);
        String cancel = getString(R.string.recargaMulti_button_cancel);
        String msisdn = AccountUtil.getMsisdnFormatted(activity);

        // The dialog text is a format string filled with the formatted msisdn; only the exclude
        // button gets a listener, which calls cancelAccount.
        String message = String.format(getString(R.string.recargaMulti_registerAccount_text_dialog_to_confirm), msisdn);

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelAccount();
            }
        };

        DialogUtil.showAlertDialogWithTwoButtons(activity, title, message, ok, onClickListener, cancel);
    }

    public void cancelAccount() {

        // The builder's retry listener calls cancelAccount again, so each retry sends a new delete
        // request with its own progress dialog.
        DeleteCustomerAccountBuilder deleteCustomerAccountBuilder = new DeleteCustomerAccountBuilder()
                .addActivity(activity)
                .addFragment(this)
                .addListener(new ErrorHandlerClickListener() {
                    @Override
                    public void onButtonClick() {
                        cancelAccount();
                    }
                })
                .useProgressDialog(true);

        AppHttpFacade httpFacade = new AppHttpFacade(deleteCustomerAccountBuilder.Build(), activity);

        httpFacade.deleteCustomer();
    }

    /**
     * Metodo responsavel pela navegação as devidas telas mediante as validações dos
     * campos de dados do cliente. Instancia um Objeto Customer com os dados passados
     * pelo usuario
     *
     */
    public void executeAction() {

        //CHECKS ALL INFORMATIONS FROM SCREEN
        CustomerBean mCustomerBean = new CustomerBean();
        // The name is always copied, but the email and both opt-ins are copied only when the email
        // field is non-empty; otherwise they keep CustomerBean's defaults.
        mCustomerBean.name = mEdtName.getText().toString();

        if (!TextUtils.isEmpty(mEdtEmail.getText())) {
            mCustomerBean.email = mEdtEmail.getText().toString();
            mCustomerBean.optInReceipt = mCheckReceipt.isChecked();
            mCustomerBean.optInNewsletter = mCheckNewsletter.isChecked();
        }

        if (isEditAccount) {

            //ChangeCustomer
            ChangeCustomerAccount changeCustomerAccount = new ChangeCustomerAccount(activity, mErrorHandlerClickListener);
            AppHttpFacade httpFacade = new AppHttpFacade(changeCustomerAccount, activity);

            httpFacade.changeCustomer(mCustomerBean);

            // The dialog is indeterminate and not cancelable, and it closes only when
            // ChangeCustomerAccount dismisses it.
            progressDialog = ProgressDialog.show(activity, "", getString(R.string.recargaMulti_registerAccount_dialogChangeInfoCustomer), true, false, null);

        } else {
            // A new CustomerBean replaces any customer already on the recharge bean, and the
            // recharge bean is passed to CreditCardActivity as an extra.
            mRechargeBean.customer = new CustomerBean();
            mRechargeBean.customer.name = mCustomerBean.name;
            mRechargeBean.customer.email = mCustomerBean.email;
            // Both opt-ins come from mCustomerBean, so they are dropped without an email.
            mRechargeBean.customer.optInNewsletter = mCustomerBean.optInNewsletter;
            mRechargeBean.customer.optInReceipt = mCustomerBean.optInReceipt;

            Intent intent = new Intent(activity, CreditCardActivity.class);
            intent.putExtra(Constants.CATEGORY_CREDIT_CARD, "App_Recarga_CartaoCredito");
            intent.putExtra(Constants.RECHARGE_BEAN, mRechargeBean);

            if(isBaseUnica)
                intent.putExtra("requestCode", Constants.REQUEST_CODE_CONFIRM_RECHARGE);

            // The credit card screen is started for a result under REQUEST_CODE_ADD_CREDIT_CARD.
            startActivityForResult(intent, Constants.REQUEST_CODE_ADD_CREDIT_CARD);
        }

        // ANALYTICS
        String nameEvent = "App_Recarga_DadosPessoais";

        // For example, a home customer who already has a credit card switches the event name to
        // "App_Recarga_Menu_AlterarDados"; with no customer or no card it stays
        // "App_Recarga_DadosPessoais".
        if (mHomeBean.customer != null && mHomeBean.customer.creditCard != null)
            nameEvent = "App_Recarga_Menu_AlterarDados";

        analyticsHelper.sendEventForLabelClickedButtonX(nameEvent, "Continuar");

        // The name event is sent on every press, but the email event is sent only when an email
        // was captured above.
        analyticsHelper.sendEventForLabelFilledFieldX(nameEvent, "Nome_Completo");

        if (mCustomerBean.email != null && !mCustomerBean.email.isEmpty())
            analyticsHelper.sendEventForLabelFilledFieldX(nameEvent, "Email");
    }

    /**
     * Handles the reply to the change-customer request; the retry listener goes to the
     * DialogErrorHandler superclass.
     */
    private class ChangeCustomerAccount extends DialogErrorHandler implements SimpleHttpResponseStatusListener {

        public ChangeCustomerAccount(Activity activity, ErrorHandlerClickListener onCloseDialogClickListener) {
            super(activity, onCloseDialogClickListener);
        }

        @Override
        public void onSuccess(Object response) {

            // Dismissed before the null check, so the dialog closes even when the response is null
            // and no navigation follows.
            AccountFragment.this.progressDialog.dismiss();

            HttpData httpData = (HttpData) response;

            if (httpData != null) {
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                // CLEAR_TOP removes any activities above an existing HomeActivity, then the host
                // activity is finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                AccountFragment.this.activity.finish();
            }
        }

        @Override
        public void onGenericError(Object response) {
            // Dismisses first, then lets the superclass show its error handling with the retry
            // listener.
            AccountFragment.this.progressDialog.dismiss();
            super.onGenericError(response);
        }
    }

    /*
    * (non-Javadoc)
    * @see
    * android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int,
    * int, int)
    */
    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {

    }

    /*
     * (non-Javadoc)
     * @see
     * android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int,
     * int, int)
     */
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Continue is enabled when the name is non-empty and the email is either empty or accepted
        // by Util.validEmail. For example, name "Ana" with no email enables it; with an email that
        // validEmail rejects, it is disabled.
        if (!TextUtils.isEmpty(mEdtName.getText()) && (TextUtils.isEmpty(mEdtEmail.getText()) || Util.validEmail(mEdtEmail.getText().toString()))) {
            mBtnContinue.setEnabled(true);
        } else {
            mBtnContinue.setEnabled(false);
        }

        // The opt-ins are usable only with a non-empty valid email, matching executeAction, which
        // reads them only when an email is present.
        if (TextUtils.isEmpty(mEdtEmail.getText()) || !Util.validEmail(mEdtEmail.getText().toString())) {
            mCheckNewsletter.setEnabled(false);
            mCheckReceipt.setEnabled(false);
        } else {
            mCheckNewsletter.setEnabled(true);
            mCheckReceipt.setEnabled(true);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

}
