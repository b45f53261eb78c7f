/*
 * Shows the customer's scheduled recharges and lets them start a new scheduled recharge for their
 * own number or for another number, typed or picked from contacts. onCreateView builds the
 * view-state controller and calls contentRequest, which shows progress and asks AppHttpFacade for
 * home data. ScheduleRechargeListener handles the response: it updates mHomeBean, takes its
 * scheduled list and calls loadViewComponents, which binds the views and then runs
 * loadScheduleRechargeList and loadListeners. Most view fields are bound only after the first
 * successful response, so the click, text and result handlers rely on loadViewComponents having
 * run. The DDD and number fields drive the confirm button, which builds a "55"-prefixed msisdn and
 * opens the by-period scheduling screen.
 */
package br.com.m4u.recarga.vivo.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.NewScheduleRechargeByPeriodActivity;
import br.com.m4u.recarga.vivo.activity.ScheduledRechargeActivity;
import br.com.m4u.recarga.vivo.bean.ContactBean;
import br.com.m4u.recarga.vivo.bean.PhoneBean;
import br.com.m4u.recarga.vivo.bean.RechargeBean;
import br.com.m4u.recarga.vivo.bean.ScheduledRechargeBean;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.error.DefaultErrorHandler;
import br.com.m4u.recarga.vivo.fragment.api.AppFragment;
import br.com.m4u.recarga.vivo.fragment.api.BaseFragment;
import br.com.m4u.recarga.vivo.helper.RechargeHelper;
import br.com.m4u.recarga.vivo.http.AppHttpFacade;
import br.com.m4u.recarga.vivo.util.DialogUtils;
import br.com.m4u.recarga.vivo.util.UIFormatterUtils;
import br.com.m4u.recarga.vivo.util.Util;
import br.com.bellalio.android.framework.async.http.SimpleHttpResponseStatusListener;
import br.com.bellalio.android.framework.http.HttpData;
import br.com.bellalio.android.framework.util.DialogUtil;
import br.com.bellalio.android.framework.util.PreferencesUtils;
import br.com.bellalio.versioncontrol.VersionControl;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;

/**
 * Implements TextWatcher so the fragment itself watches the number field; the DDD field's own
 * watcher forwards its callbacks to these same methods.
 */
public class ListScheduleRechargeFragment extends BaseFragment implements TextWatcher {

    private static final String TAG = "ListScheduleRechargeFragment";
    public String USSD = "*321";
    private View mView;
    private TextView mViewOtherNumber;
    private EditText mEditDdd;
    private EditText mEditNumber;
    private Button mBtnConfirm;
    private View mViewCardNumber;
    private View mCardMyNumber;
    /**
     * Name of the contact picked from the address book. Any later edit to either field clears it,
     * and buttonAction saves it as a preference keyed by the msisdn.
     */
    private String mContactName;
    private AppFragment mAppFragment;
    private View mLayoutContent;
    private LinearLayout mViewScheduleRechargeBuyed;
    private LinearLayout viewScheduleRechargeBuyedList;
    /**
     * Holds the request task handed over by ScheduleRechargeListener.setTask.
     */
    private AsyncTask<HttpRequestBase, Void, HttpData> myTask;
    private View.OnClickListener mBtnRetryOnClickListener;
    /**
     * Kept so loadListeners can remove the previous DDD watcher before adding a new one, because
     * loadListeners runs again after every successful load.
     */
    private TextWatcher mDddTextWatcher;
    /**
     * Replaced by mHomeBean.scheduleRechargeList on each successful response.
     */
    public List<ScheduledRechargeBean> listScheduleRecharge = new ArrayList<>();

    /**
     * The three dialog strings stay null until loadVariables fills them, which
     * checkPermissionContact does before it can show the dialog.
     */
    private String dialogTitleNoPermission;

    private String dialogButtonNoPermission;

    private String dialogTextNoPermission;

    /**
     * Bound in loadViewComponents and greyed out in loadScheduleRechargeList when every scheduled
     * value is disabled.
     */
    private TextView textViewMyNumberTitle;

    private TextView textViewMyMsisdn;

    public ListScheduleRechargeFragment() {}

    /** Método padrão para obter uma instância deste Fragment. */
    public static ListScheduleRechargeFragment newInstance(Bundle args) {
        ListScheduleRechargeFragment fragment = new ListScheduleRechargeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the returned view is attached by the fragment
        // machinery.
        mView = inflater.inflate(R.layout.recargamulti_fragment_schedule_recharge_list, container, false);

        mLayoutContent = mView.findViewById(R.id.layoutContent);

        // Created before loadAppFragment so the controller gets a non-null retry listener; a retry
        // simply repeats the whole home-data request.
        mBtnRetryOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                contentRequest();
            }
        };
        loadAppFragment();

        // Only the progress state is set up here; the remaining views are bound once the response
        // reaches ScheduleRechargeListener.
        contentRequest();
        return mView;
    }

    /**
     * Needs mView and mLayoutContent to be set. Each call replaces mAppFragment with a new
     * controller wired to the same retry listener and to the activity for the USSD button.
     */
    private void loadAppFragment() {
        /** Cria o controlador dos estados da view */
        mAppFragment = new AppFragment(activity, mView, mLayoutContent);
        /** Atribui o método que será carregado no clique do botão da tela de erro */
        mAppFragment.setErrorButtonOnClickListener(mBtnRetryOnClickListener);
        /** Atribui o método que será carregado no clique do botão USSD da tela de erro */
        mAppFragment.setCallUSSDButtonOnClickListener(activity);
    }

    /**
     * Shared entry point for the first load, for retries from the error screen and for the reload
     * after a scheduled recharge is excluded; each call uses a fresh listener.
     */
    private void contentRequest() {
        if (mAppFragment != null)
            mAppFragment.showProgressView();

        AppHttpFacade facade = new AppHttpFacade(new ScheduleRechargeListener(), activity);
        facade.loadHomeData();
    }

    /**
     * Fills the balance header, the colours of the own-number and other-number labels, and one row
     * per scheduled recharge. It appends rows without clearing the container, so a reload must
     * empty viewScheduleRechargeBuyedList first, as onActivityResult does.
     */
    private void loadScheduleRechargeList() {

        if (mBalanceBean != null) {

            RelativeLayout balance_container_success = (RelativeLayout) mView.findViewById(R.id.balance_container_success);
            RelativeLayout balance_container_error = (RelativeLayout) mView.findViewById(R.id.balance_container_error);
            TextView textViewValue = (TextView) mView.findViewById(R.id.top_id_balance_value);
            TextView labelValidity = (TextView) mView.findViewById(R.id.top_label_balance_validity_id);
            TextView textViewValidity = (TextView) mView.findViewById(R.id.top_id_balance_validate);

            // A non-empty value shows the success container with the value; a null or empty value
            // shows the error container instead.
            if (mBalanceBean.getValue() != null && !mBalanceBean.getValue().isEmpty() ) {
                if (balance_container_success != null) balance_container_success.setVisibility(View.VISIBLE);
                if (balance_container_error != null) balance_container_error.setVisibility(View.GONE);
                mBalanceBean.setValue(mBalanceBean.getValue());
                textViewValue.setText(mBalanceBean.getValue());
            } else {
                if (balance_container_success != null) balance_container_success.setVisibility(View.GONE);
                if (balance_container_error != null) balance_container_error.setVisibility(View.VISIBLE);
            }

            // Validity text is only written when non-empty; otherwise the text view keeps whatever
            // it already had.
            if (mBalanceBean.getValidity() != null && !mBalanceBean.getValidity().isEmpty() ) {
                mBalanceBean.setValidity(mBalanceBean.getValidity());
                textViewValidity.setText(mBalanceBean.getValidity());
            }

        }

        int disabledColor = activity.getResources().getColor(R.color.text_disabled);
        int notDisabledColor = activity.getResources().getColor(R.color.recargaMulti_color_gray_dark);

        // When every scheduled value is disabled, the labels are greyed to match the click
        // handlers, which then show an explanatory dialog instead of starting a recharge.
        if(this.mHomeBean.areAllScheduledRechargeValueDisabled){
            textViewMyNumberTitle.setTextColor(disabledColor);
            textViewMyMsisdn.setTextColor(disabledColor);
            mViewOtherNumber.setTextColor(disabledColor);
        } else {
            textViewMyNumberTitle.setTextColor(notDisabledColor);
            textViewMyMsisdn.setTextColor(notDisabledColor);
            mViewOtherNumber.setTextColor(notDisabledColor);
        }

        if (mAppFragment != null)
            mAppFragment.hideProgressView();

        // The section is shown only for a non-null, non-empty list; an empty list hides it.
        if (listScheduleRecharge != null
                && (listScheduleRecharge == null || listScheduleRecharge.size() != 0)) {

            mViewScheduleRechargeBuyed.setVisibility(View.VISIBLE);

            for (int i = 0; i < listScheduleRecharge.size(); i++) {

                // Each row is inflated without a parent and attached to the list container at the
                // end of the loop.
                View item = LayoutInflater.from(activity).inflate(R.layout.list_item_scheduled_recharge_buyed, null);
                item.setVisibility(View.VISIBLE);

                final ScheduledRechargeBean scheduledRechargeBean = listScheduleRecharge.get(i);
                String contactName = RechargeHelper.getReceiverName(activity, scheduledRechargeBean.msisdnReceiver);

                // With a known contact name the row uses the two-line layout (name above number);
                // the single title is made INVISIBLE so it keeps its space. Without a name the
                // single title shows only the number.
                if(!TextUtils.isEmpty(contactName)){
                    item.findViewById(R.id.fragHome_quickRecharge_singleTitle).setVisibility(View.INVISIBLE);
                    item.findViewById(R.id.fragHome_quickRechargeWithName).setVisibility(View.VISIBLE);
                    ((TextView) item.findViewById(R.id.fragHome_quickRecharge_title)).setText(contactName);
                    ((TextView) item.findViewById(R.id.fragHome_quickRecharge_subTitle)).setText(RechargeHelper.getReceiverNumber(scheduledRechargeBean.msisdnReceiver));
                }else{
                    ((TextView) item.findViewById(R.id.fragHome_quickRecharge_singleTitle)).setText(RechargeHelper.getReceiverNumber(scheduledRechargeBean.msisdnReceiver));
                }

                String valueFormatted = scheduledRechargeBean.getValueFormated();

                ((TextView) item.findViewById(R.id.fragHome_quickRechargItemValue)).setText(valueFormatted);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening an existing schedule is allowed when the customer may schedule
                        // or already has schedules, so existing ones stay reachable even when new
                        // scheduling is not permitted.
                        if (mHomeBean.customer.allowsScheduleRecharge || mHomeBean.hasRechargeScheduleds()) {
                            RechargeBean rechargeBean = RechargeHelper.initRechargeBean(activity, scheduledRechargeBean);
                            Intent intent = new Intent(activity, ScheduledRechargeActivity.class);
                            intent.putExtra(Constants.RECHARGE_BEAN, rechargeBean);
                            // onActivityResult compares the result code, not the request code,
                            // with this same constant, so the reload happens only when
                            // ScheduledRechargeActivity returns that value as its result.
                            startActivityForResult(intent, Constants.SCHEDULED_RECHARGE_TO_BE_EXCLUDED);
                        } else {
                            DialogUtils.showAlerUserUnauthorized(activity);
                        }
                    }
                });
                viewScheduleRechargeBuyedList.addView(item);
            }
        } else{
            mViewScheduleRechargeBuyed.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    public class ScheduleRechargeListener extends DefaultErrorHandler implements SimpleHttpResponseStatusListener {

        @Override
        public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> task) {
            myTask = task;
        }

        @SuppressLint("NewApi")
        @Override
        public void onSuccess(Object content) {
            if (content != null) {
                HttpData httpData = HttpData.validateAndLoad(content);
                VersionControl versionControl;
                versionControl = new VersionControl(activity);
                versionControl.validate(httpData.statusCode, httpData.headers);
                if (!TextUtils.isEmpty(httpData.data)) {
                    try {
                        // After the home bean is updated, the fragment's list is assigned the
                        // bean's list and all views are rebuilt from it.
                        mHomeBean.uptade(httpData.data);
                        listScheduleRecharge = mHomeBean.scheduleRechargeList;
                        loadViewComponents();
                    } catch (JSONException e) {
                        Crashlytics.log(getString(R.string.Crashlytics_Log_toInstanceHome));
                        e.printStackTrace();
                        showGenericErrorStatus(mAppFragment);
                    }
                }
            }
        }
        @Override
        public void onGenericError(Object content) {
            Util.checkUserToken(activity, content);
            HttpData httpData = (HttpData) content;
            if (httpData == null) {
                showGenericErrorStatus(mAppFragment);
            } else {
                // Every status switches to the error state; 401 runs a version check first when a
                // body exists.
                switch (httpData.statusCode) {
                    case 401:
                        if (httpData.data != null) {
                            VersionControl versionControl = new VersionControl(activity);
                            versionControl.validate(httpData.statusCode, httpData.headers);
                        }
                        showErrorStatus(content, mAppFragment);
                        break;

                    default:
                        showErrorStatus(content, mAppFragment);
                        break;
                }
            }
        }
    }

    /**
     * Runs after each successful response, so every view lookup and listener below is redone on
     * every reload.
     */
    private void loadViewComponents() {
        mViewScheduleRechargeBuyed = (LinearLayout) mView.findViewById(R.id.viewScheduleRechargeBuyed);
        viewScheduleRechargeBuyedList = (LinearLayout) mView.findViewById(R.id.scheduleRechargeBuyedList);
        mViewCardNumber = mView.findViewById(R.id.cardNewNumber);
        mViewOtherNumber = (TextView) mView.findViewById(R.id.btnOtherNumber);
        mCardMyNumber = mView.findViewById(R.id.cardMyNumber);
        mEditDdd = (EditText) mView.findViewById(R.id.edtDdd);
        mEditNumber = (EditText) mView.findViewById(R.id.edtNumber);
        mBtnConfirm = (Button) mView.findViewById(R.id.btnConfirm);
        textViewMyNumberTitle = (TextView) mView.findViewById(R.id.text_view_my_number_title);
        textViewMyMsisdn = (TextView) mView.findViewById(R.id.myMsisdn);

        // Builds the view-state controller again, with the retry listener onCreateView assigned.
        loadAppFragment();

        // Measuring with 0, 0 (unspecified) gives the card's natural height, which is copied onto
        // the other-number button's layout params so both share one height.
        mCardMyNumber.measure(0, 0);
        final int viewHeight = mCardMyNumber.getMeasuredHeight();
        ViewGroup.LayoutParams layoutParams = mViewOtherNumber.getLayoutParams();
        layoutParams.height = viewHeight;

        // The own-number card is shown only to customers who are not postpaid. buttonAction
        // separately blocks a postpaid customer from typing their own number.
        if(!mHomeBean.customer.isClientePosPago()){
            textViewMyMsisdn.setText(UIFormatterUtils.getMsisdnFormatted(mHomeBean.customer.msisdn));
            mCardMyNumber.setVisibility(View.VISIBLE);
        }else{
            mCardMyNumber.setVisibility(View.GONE);
        }

        mCardMyNumber.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scheduling must be allowed; if every value is disabled a dialog explains this,
                // otherwise a recharge starts for the customer's own msisdn.
                if(mHomeBean.customer.allowsScheduleRecharge){
                    if (mHomeBean.areAllScheduledRechargeValueDisabled) {
                        AlertDialog alertDialog = DialogUtil.showAlertDialog(activity, getString(R.string.dialog_title_scheduled_recharge),
                                getString(R.string.dialog_message_new_recharge),
                                getString(R.string.recargaMulti_button_correct),
                                true,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        DialogUtils.customizeDialog(activity, alertDialog);

                    }else {
                        newRecharge(mHomeBean.customer.msisdn);
                    }
                }else{
                    DialogUtils.showAlerUserUnauthorized(activity);
                }

            }
        });

        // The list is built before the listeners, and both use views bound above, such as
        // textViewMyNumberTitle and mViewOtherNumber.
        loadScheduleRechargeList();
        loadListeners();
    }

    /**
     * Safe to repeat: the text watchers are removed before they are re-added, so repeated loads do
     * not stack duplicate callbacks.
     */
    public void loadListeners() {
        final ScrollView scrollViewLayout = (ScrollView) mView.findViewById(R.id.scrollLayoutContent);

        if(mHomeBean.customer.allowsScheduleRechargeToOtherNumber){
            mViewOtherNumber.setVisibility(View.VISIBLE);
        }else{
            mViewOtherNumber.setVisibility(View.GONE);
        }

        mViewOtherNumber.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the separate other-number permission. When allowed and values are enabled,
                // the entry card replaces the button and the DDD field gets focus.
                if(mHomeBean.customer.allowsScheduleRechargeToOtherNumber) {
                    if (mHomeBean.areAllScheduledRechargeValueDisabled) {
                        AlertDialog alertDialog = DialogUtil.showAlertDialog(activity, getString(R.string.dialog_title_scheduled_recharge),
                                getString(R.string.dialog_message_new_recharge),
                                getString(R.string.recargaMulti_button_correct),
                                true,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        DialogUtils.customizeDialog(activity, alertDialog);

                    } else {
                        // Analytics
                        analyticsHelper.sendEvent("App_Recarga_RecargaProgramada", "Outro_Numero", "Btn_Clicou");
                        mViewCardNumber.setVisibility(View.VISIBLE);
                        mViewOtherNumber.setVisibility(View.GONE);
                        mEditDdd.requestFocus();
                        //força para scroll ir para baixo
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollViewLayout.fullScroll(View.FOCUS_DOWN);
                            }
                        }, 300);
                    }
                } else {
                    DialogUtils.showAlerUserUnauthorized(activity);
                }
            }
        });

        mView.findViewById(R.id.btnContacts).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                checkPermissionContact();
            }
        });

        mBtnConfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                buttonAction();
            }
        });

        // Removing first keeps the fragment registered only once even though this method runs on
        // every reload.
        mEditNumber.removeTextChangedListener(this);
        mEditNumber.addTextChangedListener(this);
        mEditNumber.setOnEditorActionListener(new OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Go action submits only when the confirm button's rules pass;
                // returning false leaves the action unconsumed.
                if(actionId == EditorInfo.IME_ACTION_GO && enableConfirmButton()){
                    buttonAction();

                }
                return false;
            }

        });

        mEditDdd.removeTextChangedListener(mDddTextWatcher);
        mEditDdd.addTextChangedListener(mDddTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ListScheduleRechargeFragment.this.onTextChanged(s, start, before, count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ListScheduleRechargeFragment.this.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String ddd =s.toString();
                if(ddd != null){

                    // Moves focus to the number field as soon as the DDD is complete under the
                    // same rule as editDDDIsValid: "21" or "021" advance, while "02" or "001"
                    // stay.
                    if(ddd.length() >= 3 && !ddd.contains("00")){
                        mEditNumber.requestFocus();
                    }else if(ddd.length() == 2 && !ddd.startsWith("0")){
                        mEditNumber.requestFocus();
                    }
                }
                // Forwarded last, so the confirm button is re-evaluated after the focus change.
                ListScheduleRechargeFragment.this.afterTextChanged(s);
            }
        });
    }

    /**
     * With the permission granted, the picker opens at once. Without it, the rationale dialog or
     * the system permission request is shown instead, and the picker is not opened here.
     */
    public void checkPermissionContact(){

        loadVariables();

        if ( ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED ) {

            // The explanatory dialog built from loadVariables is shown when the platform says a
            // rationale is due; otherwise the permission is requested.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.READ_CONTACTS) ) {

                DialogUtils.showAlertDialogWithOneButton(activity,
                        dialogTitleNoPermission,
                        dialogTextNoPermission,
                        dialogButtonNoPermission,
                        null);

            } else {

                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        Constants.REQUEST_CODE_PERMISSION_READ_CONTACTS);

            }

        } else {

            actionBtnContacts();

        }

    }

    /**
     * The pick result comes back to onActivityResult under CONTACT_PICK.
     */
    public void actionBtnContacts(){
        // Startup contacts
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Intent intent = new Intent(Intent.ACTION_PICK, uri);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, Constants.CONTACT_PICK);
    }

    private void loadVariables(){
        dialogTitleNoPermission = getString(R.string.dialog_title_no_permission_contacts);

        dialogButtonNoPermission = getString(R.string.dialog_button_no_permission_contacts);

        dialogTextNoPermission = getString(R.string.dialog_text_no_permission_contacts);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Shared by both fields. Any edit clears the picked contact name, so a name is saved only when
     * the fields still hold the number taken from that contact.
     */
    @Override
    public void afterTextChanged(Editable s) {
        mContactName = null;
        mBtnConfirm.setEnabled(enableConfirmButton());
    }

    private boolean enableConfirmButton(){
        return editDDDIsValid() && editPhoneIsValid();
    }

    /**
     * Accepts two digits not starting with 0, or three or more with no "00" anywhere. For example
     * "21" and "021" pass, while "0", "02" and "0021" fail.
     */
    private boolean editDDDIsValid(){
        String ddd =mEditDdd.getText().toString();

        if(!TextUtils.isEmpty(ddd) && ((ddd.length() >= 3 && !ddd.contains("00"))
                || (ddd.length() == 2 && !ddd.startsWith("0")))){
            return true;
        }
        return false;
    }

    private boolean editPhoneIsValid(){
        // Needs a non-empty DDD and a number of at least 8 characters: "98765432" passes,
        // "9876543" fails. No upper limit is applied here.
        if (!TextUtils.isEmpty(mEditDdd.getText().toString()) && mEditNumber.getText().toString().length() >= 8) {
            return true;
        }
        return false;
    }

    private String getMsisdnToSend() {
        // Concatenates the country code, the DDD and the number exactly as typed: "21" and
        // "987654321" give "5521987654321".
        StringBuilder builder = new StringBuilder();
        builder.append("55");
        builder.append(mEditDdd.getText().toString());
        builder.append(mEditNumber.getText().toString());
        return builder.toString();
    }

    public void buttonAction(){
        String msisdn = getMsisdnToSend();
        // The customer's msisdn already carries the "55" prefix, like the typed number.
        String customerMsisdn = mHomeBean.customer.msisdn;

        // A postpaid customer entering their own number gets an explanatory dialog and no recharge
        // starts.
        if ( mHomeBean.customer.isClientePosPago() && msisdn.equals( customerMsisdn )) {

            DialogUtils.showAlertDialogWithOneButton(activity,
                    activity.getString(R.string.recargaMulti_home_title_newRecharge),
                    activity.getString(R.string.schedule_recharge_message_cliente_pos),
                    getString(R.string.recargaMulti_button_ok),
                    null);

        } else {

            if(!TextUtils.isEmpty(mContactName)){
                // Stores the picked contact name keyed by the msisdn being scheduled.
                PreferencesUtils.savePreference(activity, getMsisdnToSend(), mContactName);
            }

            newRecharge(msisdn);
        }

    }
    /**
     * Logs the analytics event, then opens the by-period screen with a bean built for the
     * receiver; it is started without a result, so no reload follows.
     */
    private void newRecharge(String msisdnReceiver) {

        analyticsHelper.sendEvent("App_Recarga_RecargaProgramada", "Escolha_Numero", "Btn_Clicou");

        RechargeBean rechargeBean = RechargeHelper.initRechargeBean(activity, 0, msisdnReceiver, mHomeBean);
        Intent intent = new Intent(activity, NewScheduleRechargeByPeriodActivity.class);
        intent.putExtra(Constants.RECHARGE_BEAN, rechargeBean);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // The two checks below are independent: one depends on the result code, the other on the
        // request code.
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Constants.SCHEDULED_RECHARGE_TO_BE_EXCLUDED){
            // loadScheduleRechargeList appends rows, so the old rows are removed before the reload
            // to avoid duplicates.
            viewScheduleRechargeBuyedList.removeAllViews();
            contentRequest();
        }

        if (requestCode == Constants.CONTACT_PICK) {
            // Handle contact results
            List<ContactBean> contatos = Util.pickContactInfos( activity, data);
            // Only a pick yielding exactly one contact is used; zero or several contacts are
            // ignored without a message.
            if( contatos != null && contatos.size() > 0 && contatos.size() == 1) {
                ContactBean cont = contatos.get(0);
                PhoneBean phone = Util.parsePhoneNumber(cont.msisdn);

                if(phone != null) {
                    // Setting the field texts fires afterTextChanged, which clears mContactName,
                    // so the name has to be assigned after these calls.
                    mEditDdd.setText( phone.DDD);
                    mEditNumber.setText("");
                    mEditNumber.append(phone.localNumber);
                    mContactName = cont.name;
                    mBtnConfirm.setEnabled(enableConfirmButton());
                } else {
                    // Reached when the contact's number could not be split into DDD and local
                    // number; the fields are left unchanged.
                    Toast.makeText(activity, "O número selecionado não é válido!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
