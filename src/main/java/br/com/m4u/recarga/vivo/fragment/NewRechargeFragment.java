/*
 * Lets the user choose the number to recharge: their own, one of the recent numbers, a typed DDD
 * plus number, or a phone contact. onCreateView loads the permission-dialog strings, binds views
 * and listeners, then fills the balance and number cards from mBalanceBean and mHomeBean, which
 * are inherited from BaseFragment. Each choice ends in newRecharge, which builds a RechargeBean
 * with value 0.0 and so opens RechargeValuesActivity. Typed input is re-validated on every text
 * change to enable the confirm button. A contact pick fills both fields and remembers the
 * contact's name; any later edit clears it, so the name is only saved when the picked number is
 * confirmed unchanged.
 */
package br.com.m4u.recarga.vivo.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.ConfirmRechargeActivity;
import br.com.m4u.recarga.vivo.activity.RechargeValuesActivity;
import br.com.m4u.recarga.vivo.bean.ContactBean;
import br.com.m4u.recarga.vivo.bean.CustomerBean;
import br.com.m4u.recarga.vivo.bean.PhoneBean;
import br.com.m4u.recarga.vivo.bean.RecentNumberBean;
import br.com.m4u.recarga.vivo.bean.RechargeBean;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.customviews.CustomTextView;
import br.com.m4u.recarga.vivo.fragment.api.BaseFragment;
import br.com.m4u.recarga.vivo.util.AccountUtil;
import br.com.m4u.recarga.vivo.util.DialogUtils;
import br.com.m4u.recarga.vivo.util.UIFormatterUtils;
import br.com.m4u.recarga.vivo.util.Util;
import br.com.bellalio.android.framework.util.PreferencesUtils;

import java.util.List;

public class NewRechargeFragment extends BaseFragment implements TextWatcher {

    //UI
    private View mView;
    /**
     * mViewCardNumber is the typed-number card. It is revealed by the mViewOtherNumber button,
     * which then hides itself.
     */
    private View mViewCardNumber, mViewOtherNumber, mCardMyNumber;
    private CustomTextView mMyMsisdn;
    private EditText mEditDdd;
    private EditText mEditNumber;
    private Button mBtnConfirm;
    //Strings
    private String mContactName;
    private String dialogTitleNoPermission;
    private String dialogButtonNoPermission;
    private String dialogTextNoPermission;
    /**
     * Row i of recentNumberList is shown in the view with id itemsRecentNumberIds[i].
     */
    private int[] itemsRecentNumberIds = new int[]{R.id.recentNumber1, R.id.recentNumber2};

    public static NewRechargeFragment newInstance(final Bundle fragmentArguments) {
        final NewRechargeFragment fragment = new NewRechargeFragment();
        fragment.setArguments(fragmentArguments);
        return fragment;
    }

    public NewRechargeFragment() {
        //Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.recargamulti_fragment_new_recharge, container, false);
        // loadViewComponents must bind mMyMsisdn and mCardMyNumber before loadRecentNumberList
        // fills them.
        loadVariables();
        loadViewComponents();
        loadRecentNumberList();
        return mView;
    }

    private void loadVariables() {
        dialogTitleNoPermission = getString(R.string.dialog_title_no_permission_contacts);
        dialogButtonNoPermission = getString(R.string.dialog_button_no_permission_contacts);
        dialogTextNoPermission = getString(R.string.dialog_text_no_permission_contacts);
    }

    private void loadRecentNumberList() {
        // Add balance
        if (mBalanceBean != null) {
            final RelativeLayout successLayout = (RelativeLayout) mView.findViewById(R.id.balance_container_success);
            final RelativeLayout errorLayout = (RelativeLayout) mView.findViewById(R.id.balance_container_error);
            final TextView balanceValueView = (TextView) mView.findViewById(R.id.top_id_balance_value);
            final TextView balanceValidityLabelView = (TextView) mView.findViewById(R.id.top_label_balance_validity_id);
            final TextView balanceValidateView = (TextView) mView.findViewById(R.id.top_id_balance_validate);

            if (mBalanceBean.getValue() != null && !mBalanceBean.getValue().isEmpty()) {
                if (successLayout != null) {
                    successLayout.setVisibility(View.VISIBLE);
                }
                if (errorLayout != null) {
                    errorLayout.setVisibility(View.GONE);
                }
                mBalanceBean.setValue(mBalanceBean.getValue());
                balanceValueView.setText(mBalanceBean.getValue());
            } else {
                if (successLayout != null) {
                    successLayout.setVisibility(View.GONE);
                }
                if (errorLayout != null) {
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }

            if (mBalanceBean.getValidity() != null && !mBalanceBean.getValidity().isEmpty()) {
                mBalanceBean.setValidity(mBalanceBean.getValidity());
                balanceValidateView.setText(mBalanceBean.getValidity());
            }
        }

        //Recharge my number
        if (mHomeBean != null && mHomeBean.customer != null && !mHomeBean.customer.isClientePosPago()) {
            if (mHomeBean != null && mHomeBean.customer != null) {
                mMyMsisdn.setText(UIFormatterUtils.getMsisdnFormatted(mHomeBean.customer.msisdn));

                mCardMyNumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mHomeBean.customer.allowsRecharge) {
                            //GA
                            analyticsHelper.sendEvent("App_Recarga_EscolhaNumero", "Numero_Cadastrado", "Btn_Clicou");
                            newRecharge(mHomeBean.customer.msisdn);
                        } else
                            DialogUtils.showAlerUserUnauthorized(activity);
                    }
                });
            }
            mCardMyNumber.setVisibility(View.VISIBLE);
        } else {
            mCardMyNumber.setVisibility(View.GONE);
        }

        //Recharge recentNumber list
        if (mHomeBean != null && mHomeBean.recentNumberList != null) {

            for (int i = 0; i < mHomeBean.recentNumberList.size(); i++) {
                final View viewRow = mView.findViewById(itemsRecentNumberIds[i]);
                viewRow.setVisibility(View.VISIBLE);

                final RecentNumberBean recentNumberBean = mHomeBean.recentNumberList.get(i);
                // A row with a receiver name switches to the two-line card showing name and
                // number; otherwise the single title shows just the number.
                final String receiverName = recentNumberBean.getReceiverName(activity);
                if (!TextUtils.isEmpty(receiverName)) {
                    viewRow.findViewById(R.id.fragHome_recentNumber_singleTitle).setVisibility(View.INVISIBLE);
                    viewRow.findViewById(R.id.fragHome_cardRecentNumberWithName).setVisibility(View.VISIBLE);
                    ((TextView) viewRow.findViewById(R.id.fragHome_recentNumber_title)).setText(receiverName);
                    ((TextView) viewRow.findViewById(R.id.fragHome_recentNumber_subTitle)).setText(recentNumberBean.getReceiverNumber());
                } else {
                    ((TextView) viewRow.findViewById(R.id.fragHome_recentNumber_singleTitle)).setText(recentNumberBean.getReceiverNumber());
                }

                // The index is copied into a final local for the listener. On tap, the listener
                // reads the receiver field from the list at that moment, not the displayed
                // getReceiverNumber text.
                final int position = i;
                viewRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mHomeBean.customer.allowsRecharge) {
                            newRecharge(mHomeBean.recentNumberList.get(position).receiver);
                        } else
                            DialogUtils.showAlerUserUnauthorized(activity);
                    }
                });
            }
        }
    }

    private void loadViewComponents() {
        mViewCardNumber = mView.findViewById(R.id.cardNewNumber);
        mViewOtherNumber = mView.findViewById(R.id.btnOtherNumber);
        mCardMyNumber = mView.findViewById(R.id.cardMyNumber);
        mMyMsisdn = (CustomTextView) mView.findViewById(R.id.myMsisdn);
        mEditDdd = (EditText) mView.findViewById(R.id.edtDdd);
        mEditNumber = (EditText) mView.findViewById(R.id.edtNumber);
        mBtnConfirm = (Button) mView.findViewById(R.id.btnConfirm);

        // Measures the own-number card with no constraints so the "other number" button can be
        // given the same height before layout happens.
        mCardMyNumber.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mViewOtherNumber.getLayoutParams().height = mCardMyNumber.getMeasuredHeight();

        loadListeners();
    }

    /**
     * One of three outcomes: if permission is already granted, the picker opens. If a rationale is
     * due, only the explanatory dialog is shown and no request is made. Otherwise a permission
     * request is sent with REQUEST_CODE_PERMISSION_READ_CONTACTS.
     */
    public void checkPermissionContact() {
        // Requesting permissions to get access to contacts
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // When the system reports that a rationale is due, the explanatory dialog appears;
            // otherwise the permission is requested.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)) {
                DialogUtils.showAlertDialogWithOneButton(activity, dialogTitleNoPermission, dialogTextNoPermission, dialogButtonNoPermission, null);
            } else {
                //Ask again to the user
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, Constants.REQUEST_CODE_PERMISSION_READ_CONTACTS);
            }
        } else
            actionBtnContacts();
    }

    public void actionBtnContacts() {
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        // Restricting the pick to phone content makes the picked result a phone entry. It comes
        // back to onActivityResult under Constants.CONTACT_PICK.
        Intent intent = new Intent(Intent.ACTION_PICK, uri);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, Constants.CONTACT_PICK);
    }

    public void loadListeners() {
        final ScrollView scrollViewLayout = (ScrollView) mView.findViewById(R.id.scrollLayoutContent);

        mViewOtherNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires allowsRechargeToOtherNumber. The card is then revealed, focus goes to
                // the DDD field, and the scroll to the bottom is posted 300 ms later rather than
                // run at once, so it happens after the visibility change has been handled.
                if (mHomeBean != null && mHomeBean.customer != null && mHomeBean.customer.allowsRechargeToOtherNumber) {
                    //GA
                    analyticsHelper.sendEvent("App_Recarga_EscolhaNumero", "Outro_Numero", "Btn_Clicou");

                    mViewCardNumber.setVisibility(View.VISIBLE);
                    mViewOtherNumber.setVisibility(View.GONE);
                    mEditDdd.requestFocus();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollViewLayout.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }, 300);
                } else
                    DialogUtils.showAlerUserUnauthorized(activity);
            }
        });

        mView.findViewById(R.id.btnContacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissionContact();
            }
        });

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonAction();
            }
        });

        //Validate action
        mEditNumber.addTextChangedListener(this);
        mEditNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Go key confirms only when both fields are valid. Returning false keeps the
                // default editor-action handling.
                if (actionId == EditorInfo.IME_ACTION_GO && enableConfirmButton()) {
                    buttonAction();
                }
                return false;
            }
        });

        //Next
        mEditDdd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                NewRechargeFragment.this.onTextChanged(s, start, before, count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                NewRechargeFragment.this.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same DDD rule as editDDDIsValid, but here a valid DDD only moves focus to the
                // number field and nothing is stored.
                final String ddd = s.toString();
                if (ddd != null) {
                    if (ddd.length() >= 3 && ddd.contains("00") == false) {
                        mEditNumber.requestFocus();
                    } else if (ddd.length() == 2 && ddd.startsWith("0") == false) {
                        mEditNumber.requestFocus();
                    }
                }
                NewRechargeFragment.this.afterTextChanged(s);
            }
        });
    }

    private boolean enableConfirmButton() {
        return editDDDIsValid() && editPhoneIsValid();
    }

    private boolean editDDDIsValid() {
        final String ddd = mEditDdd.getText().toString();
        return !TextUtils.isEmpty(ddd) && (ddd.length() >= 3 && ddd.contains("00") == false || ddd.length() == 2 && ddd.startsWith("0") == false);
    }

    private boolean editPhoneIsValid() {
        // This screen needs at least 8 characters in the number field. No hyphen stripping is
        // applied to the count.
        return !TextUtils.isEmpty(mEditDdd.getText()) && mEditNumber.getText().toString().length() >= 8;
    }

    /**
     * The typed number is used as is. Example: DDD "11" and number "987654321" give
     * "5511987654321".
     */
    private String getMsisdnToSend() {
        final String ddd = mEditDdd.getText().toString();
        final String phone = mEditNumber.getText().toString();
        return "55" + ddd + phone;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit in either field drops a remembered contact name, so a modified number is never
        // saved under that contact's name.
        mContactName = null;
        mBtnConfirm.setEnabled(enableConfirmButton());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void buttonAction() {
        final String msisdnToSend = getMsisdnToSend();
        // The customer's msisdn already carries the 55 prefix, like the entered one.
        final String loggedUserMsisdnToSend = mHomeBean.customer.msisdn;

        // A post-paid customer who enters their own number gets an explanatory dialog instead of
        // the recharge flow.
        if (mHomeBean.customer.isClientePosPago() && msisdnToSend.equals(loggedUserMsisdnToSend)) {
            DialogUtils.showAlertDialogWithOneButton(activity,
                    activity.getString(R.string.recargaMulti_home_title_newRecharge),
                    activity.getString(R.string.recargaMulti_home_message_cliente_pos),
                    getString(R.string.recargaMulti_button_ok), null);
        } else {
            // The contact name is stored with the msisdn as the preference key, only when the
            // number came from an unchanged contact pick.
            if (!TextUtils.isEmpty(mContactName))
                PreferencesUtils.savePreference(activity, msisdnToSend, mContactName);

            newRecharge(msisdnToSend);
        }
    }

    //New Recharge
    private void newRecharge(final String msisdn) {
        // A value of 0.0 means no amount has been chosen yet.
        doRecharge(0.0, msisdn);
    }

    private void doRecharge(final double value, final String msisdnSelected) {

        final RechargeBean rechargeBean = initRechargeBean(value, msisdnSelected);

        // Exact comparison with 0.0. Every caller in this class goes through newRecharge, which
        // passes 0.0, so only RechargeValuesActivity is reached from here.
        if (value == 0.0)
            RechargeValuesActivity.start(activity, rechargeBean);
        else
            ConfirmRechargeActivity.start(activity, rechargeBean);
    }

    private RechargeBean initRechargeBean(final double value, final String msisdnSelected) {
        final RechargeBean rechargeBean = new RechargeBean();
        if (rechargeBean.customer == null) {
            rechargeBean.customer = new CustomerBean();
        }

        // customer.msisdn is the paying account's number, taken from AccountUtil, while
        // rechargeBean.msisdn is the number being recharged. For a recent-number tap, the two
        // usually differ.
        rechargeBean.customer.msisdn = AccountUtil.getMsisdn(activity);
        rechargeBean.value = value;
        rechargeBean.msisdn = msisdnSelected;

        // The home customer's card is assigned by reference when the bean has none and the home
        // customer holds one.
        if (rechargeBean.customer.creditCard == null && mHomeBean.customer != null && mHomeBean.customer.creditCard != null) {
            rechargeBean.customer.creditCard = mHomeBean.customer.creditCard;
        }

        return rechargeBean;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /**
         * trata o request code do pick de contato para preencher DDD e numero
         */
        if (requestCode == Constants.CONTACT_PICK) {
            // se o usuario fez o pick de um contato, traz as informações do contato
            final List<ContactBean> contacts = Util.pickContactInfos(activity, data);

            // Only a result with exactly one contact is handled. An empty list, null, or several
            // contacts leave the fields untouched.
            if (contacts != null && contacts.size() > 0) {
                if (contacts.size() == 1) {
                    // Contato a ser utilizado
                    ContactBean contact = contacts.get(0);

                    // When parsing fails (null), only the toast is shown and the fields keep their
                    // previous values.
                    PhoneBean phone = Util.parsePhoneNumber(contact.msisdn);
                    if (phone != null) {
                        mEditDdd.setText(phone.DDD);
                        mEditNumber.setText("");
                        mEditNumber.append(phone.localNumber);
                        // Setting the field text above fires the watchers, which clear
                        // mContactName. The name is therefore assigned after both fields are
                        // filled, and the button state is recomputed afterwards.
                        mContactName = contact.name;
                        mBtnConfirm.setEnabled(enableConfirmButton());
                    } else {
                        Toast.makeText(activity, "O número selecionado não é válido!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
