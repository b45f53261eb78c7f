/*
 * Collects the user's own phone number on a first-registration screen and hands it on to
 * authentication. onCreateView inflates the layout, binds the two input fields and the confirm
 * button, and wires their listeners. In development builds it also offers a server picker that
 * stores the chosen URL under "keyServerUrl". When notifications are off, it offers to open the
 * system notification settings. Confirming saves "55" + DDD + number, creates an account with it
 * and redirects to AuthenticationActivity.
 */
package br.com.m4u.recarga.vivo.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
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
import android.widget.TextView;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.AuthenticationActivity;
import br.com.m4u.recarga.vivo.fragment.api.BaseFragment;
import br.com.m4u.recarga.vivo.helper.AnalyticsHelper;
import br.com.m4u.recarga.vivo.helper.AuthenticationManagerActivityHelper;
import br.com.m4u.recarga.vivo.helper.ConfigHelper;
import br.com.m4u.recarga.vivo.util.AccountUtil;
import br.com.m4u.recarga.vivo.util.DialogUtils;
import br.com.bellalio.android.framework.util.PreferencesUtils;

public class MyNumberFragment extends BaseFragment implements TextWatcher {

    private static final String TAG = MyNumberFragment.class.getSimpleName();

    //UI
    private View mView;
    private Button mBtnConfirm;
    private EditText mEditDdd;
    private EditText mEditNumber;
    /**
     * Kept as a field so saveServerUrl can dismiss it and the fourth listener can read its text
     * box; it is only assigned when ConfigHelper.isDevelopment is true.
     */
    private AlertDialog dialogSelectServer;

    //Helper
    private AnalyticsHelper analyticsHelper;

    /**
     * The arguments set here are passed on unchanged to the authentication redirect in
     * buttonAction.
     */
    public static MyNumberFragment newInstance(final Bundle fragmentArguments) {
        final MyNumberFragment fragment = new MyNumberFragment();
        fragment.setArguments(fragmentArguments);
        return fragment;
    }

    public MyNumberFragment() {
        //Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.recargamulti_fragment_my_number, container, false);
        analyticsHelper = new AnalyticsHelper(activity);
        // Views must be bound before loadListeners attaches to them, and analyticsHelper must
        // exist before any listener fires.
        loadViewComponents();
        loadListeners();

        if (ConfigHelper.isDevelopment) {
            showSelectServerDialog();
        }

        showNotificationsPermissionDialog();

        return mView;
    }

    private void showSelectServerDialog() {
        // The four listeners, in order, store the mock, dev and staging URLs from resources, and
        // then a URL typed into the dialog.
        dialogSelectServer = DialogUtils.showSelectServerDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveServerUrl(getResources().getString(R.string.url_server_mock_server));
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveServerUrl(getResources().getString(R.string.url_server_dev));
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveServerUrl(getResources().getString(R.string.url_server_stg));
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed server field is looked up inside the dialog at click time, so whatever
                // text is present when the button is pressed is saved.
                EditText editOtherServer = (EditText) dialogSelectServer.findViewById(R.id.edit_text_other_server);
                saveServerUrl(editOtherServer.getText().toString());
            }
        });
    }

    private void showNotificationsPermissionDialog() {
        if (!NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
            DialogUtils.showAlertDialogWithTwoButtons(activity, getString(R.string.notifications_alert_dialog_title), getString(R.string.notifications_alert_dialog_message), getString(R.string.notifications_alert_dialog_activate_button), getString(R.string.notifications_alert_dialog_close_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent();
                    // Opens the system per-app notification screen by explicit component name and
                    // passes this app's package and uid as extras.
                    intent.setClassName("com.android.settings", "com.android.settings.Settings$AppNotificationSettingsActivity");
                    intent.putExtra("app_package", getActivity().getPackageName());
                    intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
                    startActivity(intent);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        }
    }

    /**
     * Dismisses the picker before persisting, so it must only run after showSelectServerDialog has
     * assigned dialogSelectServer.
     */
    private void saveServerUrl(String url) {
        dialogSelectServer.dismiss();
        PreferencesUtils.savePreference(activity, "keyServerUrl", url);
    }

    public void loadViewComponents() {
        mEditDdd = (EditText) mView.findViewById(R.id.fragMyNumber_edtDdd);
        mEditNumber = (EditText) mView.findViewById(R.id.fragMyNumber_edtNumber);
        mBtnConfirm = (Button) mView.findViewById(R.id.fragMyNumber_btnConfirm);
    }

    public void loadListeners() {
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //GA
                analyticsHelper.sendEvent("App_Recarga_PrimeiroCadastro", "Popup_Sim", "Btn_Clicou");

                buttonAction();
            }
        });

        //Validate action
        mEditNumber.addTextChangedListener(this);
        mEditNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Go key only confirms when both fields pass validation. Returning false
                // leaves the default editor-action handling in place.
                if (actionId == EditorInfo.IME_ACTION_GO && enableConfirmButton()) {
                    //GA
                    analyticsHelper.sendEvent("App_Recarga_PrimeiroCadastro", "Popup_Sim", "Btn_Clicou");

                    buttonAction();
                }
                return false;
            }
        });

        //Next
        mEditDdd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                MyNumberFragment.this.onTextChanged(s, start, before, count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                MyNumberFragment.this.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The DDD rule matches editDDDIsValid. For example, "21" (two digits, no leading
                // 0) and "011" (three digits, no "00") are stored and move focus on, while "02"
                // and "0011" do nothing.
                final String ddd = s.toString();
                if (ddd != null) {
                    if (ddd.length() >= 3 && ddd.contains("00") == false) {
                        PreferencesUtils.savePreference(activity, R.string.prefKey_ddd, ddd);
                        mEditNumber.requestFocus();
                    } else if (ddd.length() == 2 && ddd.startsWith("0") == false) {
                        PreferencesUtils.savePreference(activity, R.string.prefKey_ddd, ddd);
                        mEditNumber.requestFocus();
                    }
                }
                // Delegating to the fragment's own afterTextChanged keeps the confirm button in
                // step when the DDD changes, not only when the number does.
                MyNumberFragment.this.afterTextChanged(s);
            }
        });
    }

    private boolean enableConfirmButton() {
        return editDDDIsValid() && editPhoneIsValid();
    }

    private boolean editDDDIsValid() {
        final String ddd = mEditDdd.getText().toString();
        // && binds tighter than ||, so the rule reads: non-empty and either (three or more
        // characters without "00") or (exactly two characters not starting with 0).
        return !TextUtils.isEmpty(ddd) && (ddd.length() >= 3 && ddd.contains("00") == false || ddd.length() == 2 && ddd.startsWith("0") == false);
    }

    private boolean editPhoneIsValid() {
        // Counts raw characters, hyphens included; stripping only happens in getMsisdnToSend. So
        // "9876-5432" passes with 9 characters and is sent as "98765432".
        return !TextUtils.isEmpty(mEditDdd.getText()) && mEditNumber.getText().toString().length() >= 9;
    }

    /**
     * Example: DDD "21" and number "98765-4321" give "5521987654321".
     */
    private String getMsisdnToSend() {
        final String ddd = mEditDdd.getText().toString();
        final String phone = mEditNumber.getText().toString().replace("-", "");
        return "55" + ddd + phone;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shared by both fields' watchers, so any edit in either one re-evaluates the button.
        mBtnConfirm.setEnabled(enableConfirmButton());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void buttonAction() {
        // Recupera o DDD do usuario (editText)
        final String ddd = mEditDdd.getText().toString();
        //GA
        analyticsHelper.sendEventForLabelFilledFieldX("App_Recarga_PrimeiroCadastro", "DDD", ddd);
        analyticsHelper.sendEventForLabelFilledFieldX("App_Recarga_PrimeiroCadastro", "Numero", ddd);
        analyticsHelper.sendEventForLabelClickedButtonX("App_Recarga_PrimeiroCadastro", "Confirmar", ddd);

        //Salva localmente o numero completo ddd+telefone
        PreferencesUtils.savePreference(activity, R.string.prefKey_myMsisdn, getMsisdnToSend());

        //Criando a account para o aplicativo
        AccountUtil.createAccount(activity, null, getMsisdnToSend());
        //Redirecionando para a proxima tela
        AuthenticationManagerActivityHelper.ProceedRedirectInAuthenticateActivity(activity, AuthenticationActivity.class, getArguments());
    }
}
