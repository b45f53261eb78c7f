/*
 * Drives the home screen of a recharge app: each resume requests the home data and the phone
 * balance, then fills in up to three quick-recharge shortcuts, the balance header and the new and
 * scheduled recharge buttons. Home data flows through HomeListener into the inherited mHomeBean,
 * then through ensureUi into the views, the credit-card check and analytics. A 401 answer sends
 * the user to code sign-in on the first response, and to a sign-in dialog on later ones. Push
 * registration runs from onCreateView. Every network listener stores its task in the shared
 * myTask, which onDestroy cancels.
 */
package br.com.m4u.recarga.vivo.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.ConfirmRechargeActivity;
import br.com.m4u.recarga.vivo.activity.CreditCardActivity;
import br.com.m4u.recarga.vivo.activity.ListScheduleRechargeActivity;
import br.com.m4u.recarga.vivo.activity.MaintenanceActivity;
import br.com.m4u.recarga.vivo.activity.NewRechargeActivity;
import br.com.m4u.recarga.vivo.activity.RechargeValuesActivity;
import br.com.m4u.recarga.vivo.activity.SignInCodeActivity;
import br.com.m4u.recarga.vivo.activity.api.BaseActivity;
import br.com.m4u.recarga.vivo.bean.BalanceBean;
import br.com.m4u.recarga.vivo.bean.CreditCardBean;
import br.com.m4u.recarga.vivo.bean.CustomerBean;
import br.com.m4u.recarga.vivo.bean.ProductBean;
import br.com.m4u.recarga.vivo.bean.QuickRechargeBean;
import br.com.m4u.recarga.vivo.bean.RechargeBean;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.error.DefaultErrorHandler;
import br.com.m4u.recarga.vivo.fragment.api.AppFragment;
import br.com.m4u.recarga.vivo.fragment.api.BaseFragment;
import br.com.m4u.recarga.vivo.helper.AnswersHelper;
import br.com.m4u.recarga.vivo.helper.Click2BuyHelper;
import br.com.m4u.recarga.vivo.helper.PushHelper;
import br.com.m4u.recarga.vivo.helper.StringHelper;
import br.com.m4u.recarga.vivo.http.AppHttpFacade;
import br.com.m4u.recarga.vivo.http.ServerURLsUtil;
import br.com.m4u.recarga.vivo.util.AccountUtil;
import br.com.m4u.recarga.vivo.util.DialogUtils;
import br.com.m4u.recarga.vivo.util.UIFormatterUtils;
import br.com.m4u.recarga.vivo.util.Util;
import br.com.bellalio.android.framework.async.http.SimpleHttpResponseStatusListener;
import br.com.bellalio.android.framework.http.HttpData;
import br.com.bellalio.android.framework.util.DialogUtil;
import br.com.bellalio.android.framework.util.PreferencesUtils;
import br.com.bellalio.android.framework.util.LogUtil;
import br.com.bellalio.versioncontrol.VersionControl;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes mHomeBean, mBalanceBean, activity and analyticsHelper, which are not declared
 * here and so come from BaseFragment. The activity is cast to BaseActivity wherever the home or
 * balance bean is handed back to it.
 */
public class HomeFragment extends BaseFragment {

    private static final String TAG = "HomeFragment";

    /**
     * Container that holds the three quick-recharge slot views; it is looked up in
     * loadViewComponents.
     */
    private LinearLayout quickRechargeLayout;

    private View view;

    /**
     * Wraps the inflated view and layoutContent to switch between the progress, content and error
     * states. Its error button retries contentRequest.
     */
    private AppFragment fragment;

    private View viewButtonNewRecharge;
    private View viewButtonScheduleRecharge;

    private TextView textViewNewRechargeTitle;
    private TextView textViewScheduledRechargeTitle;

    private View layoutContent;

    /**
     * Fixed slots for quick recharges. Entry i of mHomeBean.quickRechargeList is drawn into slot
     * i, so only lists of up to three entries fit.
     */
    private int[] itemsQuickRechargeIds = {R.id.fragHome_quickRechargeItem1, R.id.fragHome_quickRechargeItem2, R.id.fragHome_quickRechargeItem3};

    /**
     * Holds only the most recent request task, because every listener's setTask overwrites it.
     * onDestroy cancels whatever it holds at that point.
     */
    private AsyncTask<HttpRequestBase, Void, HttpData> myTask;
    /**
     * GCM
     */
    private GoogleCloudMessaging gcm;
    /**
     * Push registration ID: read from PushHelper, replaced by gcm.register on a background thread,
     * and stored once the backend accepts it.
     */
    public String regId;
    /**
     * Token taken from the "push_access_token" argument and sent to the backend together with the
     * account's msisdn.
     */
    private String pushAccessToken;

    /**
     * Challenge URL from the X-MIP-Challenge header of the last 401 response; the sign-in dialog's
     * authenticate button reuses it.
     */
    public String url;

    public String USSD = "*321";

    /**
     * Stays true until the first home response, success or error, has been handled. A 401 then
     * opens SignInCodeActivity directly while it is true, and the sign-in dialog afterwards.
     */
    private boolean isFirstTime = true;

    /**
     * Returns a new instance of this fragment with the given arguments.
     */
    public static HomeFragment newInstance(Bundle bundle) {
        // The arguments bundle is the one onCreateView reads "push_access_token" from.
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public HomeFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflated with attachToRoot false; the fragment returns the view, and the framework
        // attaches it.
        view = layoutInflater.inflate(R.layout.recargamulti_fragment_home, container, false);

        /**
         * Verifica EXECUTANDO Google PLAY SERVICE APK
         * Push Notification
         */
        if (PushHelper.checkPlayServices(activity)) {
            // Push setup runs only when PushHelper confirms Play Services are usable, so gcm stays
            // null otherwise until registerInBackground creates it.
            gcm = GoogleCloudMessaging.getInstance(activity);
            regId = PushHelper.getRegistrationId(activity);

            // An empty stored ID means this device has not been registered yet, so registration
            // starts in the background.
            if (regId.isEmpty()) {
                registerInBackground();
            }

            Bundle arguments = this.getArguments();
            // Expects getArguments to be non-null, as newInstance sets it. The token path only
            // runs when the launching bundle carried a push token.
            if (arguments.getString("push_access_token") != null) {
                pushAccessToken = arguments.getString("push_access_token");
                authenticateToken(pushAccessToken);
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }


        // Retry reissues the public home request, which shows the progress view again first.
        final View.OnClickListener retryListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                contentRequest();
            }
        };

        // Must run before the AppFragment is built, because it looks up layoutContent, which that
        // constructor receives.
        loadViewComponents();

        fragment = new AppFragment(activity, view, layoutContent);
        fragment.setErrorButtonOnClickListener(retryListener);
        fragment.setCallUSSDButtonOnClickListener(activity);


        // The banner toast is prepared here but only shown after a successful home load, through
        // showFooterBannerView.
        loadFooterBannerView();
        return view;
    }

    private Toast footerBanner;

    /**
     * Builds a long-duration toast spanning the bottom of the screen from the footer banner
     * layout. The toast is created with the application context, so it does not hold the activity.
     */
    private void loadFooterBannerView() {
        final View layout = activity.getLayoutInflater().inflate(R.layout.toast_footer_banner, (ViewGroup) activity.findViewById(R.id.footer_banner_toast));

        footerBanner = new Toast(activity.getApplicationContext());
        footerBanner.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        footerBanner.setDuration(Toast.LENGTH_LONG);
        footerBanner.setView(layout);
    }

    /**
     * Shows the footer banner at most once per 24 hours, measured against the time saved under
     * "footerBannerDate".
     */
    private void showFooterBannerView() {
        // Skips a detached or finishing host, since the preference helpers below need a live
        // activity.
        if (getActivity() == null || getActivity() != null && getActivity().isFinishing()) {
            return;
        }
        if (isAdded()) {
            final long last = getBannerLastSavedValue();
            final long now = new Date().getTime();
            // Example: with no saved value, last is 0, so now minus 0 is far above 86,400,000 ms
            // and the banner shows. A save 10 hours ago gives 36,000,000 ms, and nothing is shown.
            if (now - last > TimeUnit.DAYS.toMillis(1)) {
                // The timestamp is saved before show(), so the 24-hour window starts even if
                // showing the toast fails.
                saveBannerLastSavedValue(now);

                // Rebuilds the toast if the field was cleared after onCreateView.
                if (footerBanner == null) {
                    loadFooterBannerView();
                }

                footerBanner.show();
            }
        }
    }

    /**
     * Returns 0 when the read throws, which makes the next check treat the banner as never shown.
     */
    private long getBannerLastSavedValue() {
        long longPreference = 0;
        try {
            longPreference = PreferencesUtils.getLongPreference(getActivity(), "footerBannerDate", 0L);
        } catch (final Exception e) {
            // Any failure is logged to Crashlytics, together with whether the fragment is detached
            // at that time.
            Crashlytics.log(String.format("Fragment detached: %b with error message %s", isDetached(), e.getMessage()));
        }

        return longPreference;
    }

    private void saveBannerLastSavedValue(final long now) {
        try {
            PreferencesUtils.savePreference(getActivity(), "footerBannerDate", now);
        } catch (final Exception e) {
            Crashlytics.log(String.format("Save with Fragment detached: %b with error message %s", isDetached(), e.getMessage()));
        }
    }

    /**
     * Sends the token only when both it and the stored msisdn are non-null; otherwise nothing is
     * sent and nothing is logged.
     */
    private void authenticateToken(String pushAccessToken) {
        String msisdn = AccountUtil.getMsisdn(activity);

        if ((msisdn != null)
                && (pushAccessToken != null)
                ) {

            AppHttpFacade facade = new AppHttpFacade(new SendPushAuthenticationTokenListener(), activity);
            facade.sendPushNotificationAuthentication(msisdn, pushAccessToken);
        }
    }

    /**
     * Handles the answer to the push-token authentication. It only logs to Crashlytics and changes
     * no UI.
     */
    public class SendPushAuthenticationTokenListener extends DefaultErrorHandler implements SimpleHttpResponseStatusListener {

        SendPushAuthenticationTokenListener() {
        }

        @Override
        public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> task) {
            myTask = task;
        }

        @Override
        public void onSuccess(Object wrapper) {
            HttpData data = (HttpData) wrapper;

            if (data != null) {
                Crashlytics.log("Sucesso ao autenticar o token: " + data.statusCode + data.data);
            }
        }

        @Override
        public void onGenericError(Object wrapper) {
            HttpData data = (HttpData) wrapper;

            if (data != null) {
                // A 202 status reaching the error path is logged as a success.
                if (data.statusCode == 202) {
                    onSuccess(wrapper);
                } else {
                    Crashlytics.log("Erro ao autenticar o token: " + data.statusCode + data.data);
                }
            }
        }
    }

    /**
     * Every resume refreshes both the home data and the balance. Returning from recharge or card
     * screens therefore always shows fresh content.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) activity).setHomeBean();
        // The home and balance requests run in parallel and update separate parts of the screen.
        contentRequest();
        balanceRequest();
    }

    /**
     * Public home request, also used by the retry button and by a successful result in
     * onActivityResult.
     */
    private void contentRequest() {
        if (fragment != null) {
            fragment.showProgressView();
        }
        // A new HomeListener per request; its setTask replaces myTask.
        AppHttpFacade facade = new AppHttpFacade(new HomeListener(), activity);
        facade.loadHomeData();
    }

    /**
     * Puts the balance header into its loading state, then either requests the balance or jumps
     * straight to the error state when no msisdn is stored.
     */
    private void balanceRequest() {

        // The balance views belong to the activity layout, not this fragment's view, so each
        // lookup may return null and is guarded.
        final LinearLayout linearLayout = (LinearLayout) activity.findViewById(R.id.linear_layout_refresh_progress);
        if (linearLayout != null) {
            linearLayout.setVisibility(View.VISIBLE);
        }

        final RelativeLayout containerSuccess = (RelativeLayout) activity.findViewById(R.id.balance_container_success);
        if (containerSuccess != null) {
            containerSuccess.setVisibility(View.GONE);
        }

        AppHttpFacade facade = new AppHttpFacade(new BalanceListener(), activity);
        final String msisdn = AccountUtil.getMsisdn(activity);
        if (msisdn != null && !msisdn.isEmpty()) {
            // The msisdn is read again and its first two characters are dropped before the
            // request.
            facade.loadBalanceData(AccountUtil.getMsisdn(activity).substring(2));
        } else {
            // Without an msisdn, no request is made: the spinner is hidden and the error container
            // is shown in place of the balance.
            if (linearLayout != null) {
                linearLayout.setVisibility(View.GONE);
            }
            final RelativeLayout containerError = (RelativeLayout) activity.findViewById(R.id.balance_container_error);
            if (containerError != null) {
                containerError.setVisibility(View.VISIBLE);
            }
        }
    }

    private void contentPrivateRequest() {
        contentPrivateRequest(false);
    }

    /**
     * Issues the same home request as contentRequest, with a new HomeListener; the flag is not
     * read.
     */
    private void contentPrivateRequest(boolean isEmailListRequest) {
        if (fragment != null) {
            fragment.showProgressView();
        }

        AppHttpFacade facade = new AppHttpFacade(new HomeListener(), activity);
        facade.loadHomeData();
    }


    /**
     * Handles the home data response, routing among re-request, maintenance screen, UI build and
     * error display.
     */
    @SuppressLint("NewApi")
    public class HomeListener extends DefaultErrorHandler implements SimpleHttpResponseStatusListener {

        @Override
        public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> task) {
            HomeFragment.this.myTask = task;
        }

        @SuppressLint("NewApi")
        @Override
        public void onSuccess(Object wrapper) {

            // Runs before the null check, so Util.checkUserToken also sees a null wrapper.
            Util.checkUserToken(activity, wrapper);

            if (wrapper != null) {
                HttpData data = HttpData.validateAndLoad(wrapper);

                if (data != null) {

                    new VersionControl(activity).validate(data.statusCode, data.headers);

                    // When the headers call for login, the home request is simply repeated instead
                    // of parsing this body.
                    if (Util.verifyLoginNeeded(data.headers)) {

                        contentPrivateRequest();

                    } else if (!TextUtils.isEmpty(data.data)) {
                        LogUtil.debug(RechargeValuesFragment.class.getName(), data.data);

                        if (mHomeBean != null) {
                            // Availability is read from this response before the check. When the
                            // service is unavailable, the user goes to the maintenance screen and
                            // this activity finishes.
                            try {
                                // If the key is missing or the body is not a JSON object, the
                                // exception is swallowed and the previous value of
                                // carrierServiceAvailable is kept.
                                mHomeBean.carrierServiceAvailable = new JSONObject(data.data).getBoolean("carrierServiceAvailable");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (!mHomeBean.carrierServiceAvailable) {
                                activity.startActivity(new Intent(activity, MaintenanceActivity.class));
                                activity.finish();
                            } else {
                                try {
                                    // A parse failure is logged with the account msisdn. The code
                                    // then still goes on to check the customer, using whatever
                                    // update() had already set on the bean.
                                    mHomeBean.uptade(data.data);

                                    // The banner is skipped while the host activity is finishing.
                                    if (!activity.isFinishing()) {
                                        showFooterBannerView();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Crashlytics.log(getString(R.string.Crashlytics_Log_toInstanceHome) + AccountUtil.getMsisdn(activity));
                                }
                                // A response without a customer msisdn is treated as an error, so
                                // ensureUi only runs when the customer is known.
                                if (mHomeBean.customer != null && mHomeBean.customer.msisdn != null) {
                                    // The account is written again only when the server's msisdn
                                    // equals the one already stored.
                                    if (mHomeBean.customer.msisdn.equals(AccountUtil.getMsisdn(activity))) {
                                        AccountUtil.createAccount(activity, null, mHomeBean.customer.msisdn);
                                    }

                                    /**
                                     * Envia para o Analytics
                                     *
                                     * - MSISDN criptografado
                                     * - Lista de recarga rapida
                                     */
                                    sendScreenView();

                                    // Builds the screen from mHomeBean; this is also where the
                                    // progress view gets hidden, through managerCreditCard.
                                    ensureUi();
                                } else {
                                    onGenericError(wrapper);
                                }
                            }
                        } else {
                            onGenericError(wrapper);
                        }
                    } else {
                        onGenericError(wrapper);
                    }
                } else {
                    onGenericError(wrapper);
                }
            } else {
                // A null wrapper has no status to report, so the generic error state is shown.
                showGenericErrorStatus(fragment);
            }
            // Set on every success path, including the maintenance redirect and the error
            // fallbacks above.
            isFirstTime = false;
        }

        /**
         * Error path for failed home requests and for invalid home responses forwarded from
         * onSuccess.
         */
        @Override
        public void onGenericError(Object wrapper) {
            Util.checkUserToken(activity, wrapper);
            HttpData data = (HttpData) wrapper;
            if (data != null) {
                // 401 means the account needs to be authenticated with a code, so no error panel
                // is shown.
                if (data.statusCode == 401) {

                    url = data.headers.get("X-MIP-Challenge");
                    if (isFirstTime) {
                        // Falls back to the SMS challenge URL from ServerURLsUtil when the header
                        // is absent.
                        SignInCodeActivity.start(activity, AccountUtil.getMsisdn(activity), url != null ? url : ServerURLsUtil.getSmsChalengeURL(activity));
                    } else {
                        openDialogErrorSignIn();
                    }
                } else {
                    // Version validation only runs when the error carried a body; the error panel
                    // is shown in either case.
                    if (data.data != null) {
                        new VersionControl(activity).validate(data.statusCode, data.headers);
                    }
                    showErrorStatus(wrapper, fragment);
                }
            } else {
                showGenericErrorStatus(fragment);
            }
            // From now on, a 401 opens the dialog, so the user is not sent to the code screen over
            // and over.
            isFirstTime = false;
        }
    }

    AlertDialog alert;


    /**
     * Two-button dialog: authenticate reopens code sign-in with the stored url, change number logs
     * the account out. The message is built as HTML from a resource with the formatted msisdn
     * filled in.
     */
    private void openDialogErrorSignIn() {
        try {
            // Built inside try because getString and getActivity fail once the fragment is
            // detached; the failure is only logged.
            alert = DialogUtils.showAlertDialogWithTwoButtons(getActivity(),
                    getString(R.string.recargaMulti_dialog_label_atention),
                    Html.fromHtml(String.format(getString(R.string.recargaMulti_msg_dialogAuthenticate), UIFormatterUtils.getMsisdnFormatted(AccountUtil.getMsisdn(activity)))),
                    getString(R.string.recargaMulti_button_authenticate),
                    getString(R.string.recargaMulti_button_changeNumber),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            SignInCodeActivity.start(activity, AccountUtil.getMsisdn(activity), url);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            logoutAcconut();
                        }
                    });
        } catch (Exception e) {
            Crashlytics.log("Falha na Exibição do dialog de fail login: " + e.getMessage());
        }
    }

    /**
     * Reports the home screen view to analytics under "Tipo de Recarga", in one of three forms:
     * with quick-recharge products and a hashed msisdn, with the hash only, or with neither.
     */
    public void sendScreenView() {
        if (mHomeBean.customer != null && mHomeBean.customer.msisdn != null) {
            // Only an MD5 hash of the msisdn is sent, never the number itself.
            String md5Msisdn = StringHelper.md5(mHomeBean.customer.msisdn);

            if (mHomeBean.quickRechargeList != null && mHomeBean.quickRechargeList.size() > 0) {
                QuickRechargeBean value;
                ProductBean product;
                List<Product> products = new ArrayList<Product>();
                for (int i = 0; i < mHomeBean.quickRechargeList.size(); i++) {
                    value = mHomeBean.quickRechargeList.get(i);
                    // Position is 1-based. Example: quick recharges "10" and "20" become products
                    // at positions 1 and 2. Double.valueOf throws on a non-numeric value.
                    product = new ProductBean(Double.valueOf(value.value), i + 1);
                    Product productGoogle = new Product();
                    productGoogle.setId(product.id);
                    productGoogle.setName(product.name);
                    productGoogle.setCategory(product.category);
                    productGoogle.setPosition(product.position);
                    products.add(productGoogle);
                }
                analyticsHelper.sendScreenViewHomeWithQuickRecharges("Tipo de Recarga", md5Msisdn, products, activity);
            } else {
                analyticsHelper.sendScreen("Tipo de Recarga", md5Msisdn, activity);
            }
        } else {
            analyticsHelper.sendScreen("Tipo de Recarga", activity);
        }
    }

    /**
     * Applies a loaded mHomeBean to the screen. It assumes mHomeBean.customer is non-null, which
     * HomeListener checks before calling it.
     */
    @SuppressLint("NewApi")
    private void ensureUi() {
        // Runs first so that the progress view is hidden, directly or after the card request
        // returns.
        managerCreditCard();
        ((BaseActivity) activity).setHomeBean();

        int colorTextDisabled = activity.getResources().getColor(R.color.text_disabled);
        // Greys out the new-recharge title when no value can be bought or the customer may not
        // recharge. Nothing here sets the enabled color back.
        if (mHomeBean.areAllRechargeValueDisabled || !mHomeBean.customer.allowsRecharge) {
            textViewNewRechargeTitle.setTextColor(colorTextDisabled);
        }

        // Fills the quick-recharge card after the global flags above are settled.
        quickRechargeViewBuilder();

        // Starts the Click2Buy service on every successful home load.
        Click2BuyHelper.startService(activity);
    }


    /**
     * Makes each quick-recharge slot visible and fills it with a receiver, a value and a click
     * handler. The card stays in its layout-defined state when the list is null or empty.
     */
    private void quickRechargeViewBuilder() {
        int colorTextDisabled = activity.getResources().getColor(R.color.text_disabled);

        if (mHomeBean.quickRechargeList != null && mHomeBean.quickRechargeList.size() > 0) {
            view.findViewById(R.id.fragHome_quickRechargeCard).setVisibility(View.VISIBLE);
            for (int i = 0; i < mHomeBean.quickRechargeList.size(); i++) {
                // Index i also indexes itemsQuickRechargeIds, so a fourth entry would have no
                // slot.
                View quickRechargeItem = quickRechargeLayout.findViewById(itemsQuickRechargeIds[i]);
                quickRechargeItem.setVisibility(View.VISIBLE);

                final QuickRechargeBean quickRechargeValueBean = mHomeBean.quickRechargeList.get(i);
                String receiverName = quickRechargeValueBean.getReceiverName(activity);
                TextView titleView = (TextView) quickRechargeItem.findViewById(R.id.fragHome_quickRecharge_title);
                TextView subTitleView = (TextView) quickRechargeItem.findViewById(R.id.fragHome_quickRecharge_subTitle);
                TextView singleTitleView = (TextView) quickRechargeItem.findViewById(R.id.fragHome_quickRecharge_singleTitle);
                TextView valueView = (TextView) quickRechargeItem.findViewById(R.id.fragHome_quickRechargItemValue);
                View withNameLayout = quickRechargeItem.findViewById(R.id.fragHome_quickRechargeWithName);

                final boolean isValueEnabled;
                // With a receiver name, the name and number appear on two lines. Otherwise the
                // number alone goes in the single-title view.
                if(!TextUtils.isEmpty(receiverName)){
                    singleTitleView.setVisibility(View.INVISIBLE);
                    withNameLayout.setVisibility(View.VISIBLE);
                    titleView.setText(receiverName);

                    subTitleView.setText(quickRechargeValueBean.getReceiverNumber());
                }else{
                    singleTitleView.setText(quickRechargeValueBean.getReceiverNumber());
                }


                // An entry is disabled when every value is disabled, when the customer cannot
                // recharge, or when productValueList marks this specific value disabled.
                if (mHomeBean.areAllRechargeValueDisabled || !mHomeBean.customer.allowsRecharge ||
                        (mHomeBean.productValueList != null && mHomeBean.productValueList.valueIsDisabled(quickRechargeValueBean.value))) {
                    singleTitleView.setTextColor(colorTextDisabled);
                    titleView.setTextColor(colorTextDisabled);
                    subTitleView.setTextColor(colorTextDisabled);
                    valueView.setTextColor(colorTextDisabled);
                    isValueEnabled = false;
                } else {
                    isValueEnabled = true;
                }

                // The value string is shown exactly as received; it is only parsed on click.
                valueView.setText(quickRechargeValueBean.value);

                // Each listener captures its own bean and isValueEnabled, so slots are
                // independent.
                quickRechargeItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Permission is re-read from mHomeBean at click time, so a later home load
                        // changes the behavior of listeners already attached.
                        if (mHomeBean.customer.allowsRecharge) {
                            if (isValueEnabled) {
                                // Parses the value for the analytics event before the recharge
                                // starts.
                                double quickRechargeValue = Double.parseDouble(quickRechargeValueBean.value);
                                analyticsHelper.sendEventForSelectedProductInQuickRecharge(quickRechargeValue);
                                analyticsHelper.sendEvent("App_Recarga_EscolhaNumero", "Recarga_Rapida",
                                        "Btn_Clicou");
                                AnswersHelper.actionTrace("HomeView","Recarga_Rapida");
                                if (mHomeBean.quickRechargeList != null && mHomeBean.quickRechargeList.size() > 0) {
                                    try {
                                        // Goes to confirmation with the value preset. A value that
                                        // parses to 0 goes to the value picker instead (see
                                        // doRecharge).
                                        doRecharge(Double.parseDouble(quickRechargeValueBean.value), quickRechargeValueBean.receiver);
                                    } catch (NumberFormatException ex) {
                                        // Without a usable value, the receiver is kept and the
                                        // user chooses a value.
                                        newRecharge(quickRechargeValueBean.receiver);
                                    }
                                }
                            } else {
                                // A disabled value explains itself in a one-button dialog instead
                                // of starting a recharge.
                                AlertDialog alertDialog = DialogUtil.showAlertDialog(activity,
                                        getString(R.string.dialog_title_quick_recharge),
                                        getString(R.string.dialog_message_quick_recharge),
                                        getString(R.string.recargaMulti_button_correct), true, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                DialogUtils.customizeDialog(activity, alertDialog);
                            }
                        } else {
                            // Used when recharge is not allowed for this customer, whatever the
                            // value state.
                            DialogUtils.showAlerUserUnauthorized(activity);
                        }
                    }
                });
            }
        }
    }


    /**
     * Handles the balance response. Success fills the header, and any failure shows the balance
     * error container.
     */
    @SuppressLint("NewApi")
    public class BalanceListener extends DefaultErrorHandler implements SimpleHttpResponseStatusListener {

        @Override
        public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> task) {
            HomeFragment.this.myTask = task;
        }

        @SuppressLint("NewApi")
        @Override
        public void onSuccess(Object wrapper) {

            // A null wrapper, or one that validateAndLoad rejects, leaves the balance header in
            // its loading state.
            if (wrapper != null) {
                HttpData data = HttpData.validateAndLoad(wrapper);

                if (data != null) {

                    // The body is mapped straight onto BalanceBean and stored in the inherited
                    // mBalanceBean before the UI uses it.
                    Gson gson = new Gson();
                    try {
                        // Any Gson or UI exception is logged with the raw response, and the
                        // balance error is shown.
                        mBalanceBean = gson.fromJson(data.data, BalanceBean.class);
                        ensureBalanceUi();
                    } catch (Exception ex) {
                        Crashlytics.log("Falha no checkBalance: " + data.toString());
                        // Exceptions from formatDate or formatCurrency on an unexpected format
                        // also land here.
                        ensureBalanceErrorUi();
                    }
                }
            }
        }

        @Override
        public void onGenericError(Object wrapper) {
            ensureBalanceErrorUi();
        }
    }

    /**
     * Switches the header to the success state and writes the formatted value and validity. The
     * bean is then handed to the activity.
     */
    @SuppressLint("NewApi")
    private void ensureBalanceUi() {
        if (mBalanceBean != null) {

            final TextView tvBalanceOnHeader = (TextView) activity.findViewById(R.id.top_id_balance_value);
            final TextView tvBalanceOnHeaderTitle = (TextView) activity.findViewById(R.id.top_label_balance_validity_id);
            final TextView tvExpirationDate = (TextView) activity.findViewById(R.id.top_id_balance_validate);


            final RelativeLayout containerSuccess = (RelativeLayout) activity.findViewById(R.id.balance_container_success);
            if (containerSuccess != null) {
                containerSuccess.setVisibility(View.VISIBLE);
            }

            final RelativeLayout containerError = (RelativeLayout) activity.findViewById(R.id.balance_container_error);
            if (containerError != null) {
                containerError.setVisibility(View.GONE);
            }

            final LinearLayout linearLayout = (LinearLayout) activity.findViewById(R.id.linear_layout_refresh_progress);
            if (linearLayout != null) {
                linearLayout.setVisibility(View.GONE);
            }

            // formatCurrency replaces the stored value, so the bean given to the activity holds
            // the display text, not the raw amount.
            if ((mBalanceBean.getValue() != null && !mBalanceBean.getValue().isEmpty())) {
                mBalanceBean.setValue(formatCurrency(mBalanceBean.getValue()));
                if (tvBalanceOnHeader != null) {
                    tvBalanceOnHeader.setText(mBalanceBean.getValue());
                }
            }
            if ((mBalanceBean.getValidity() != null && !mBalanceBean.getValidity().isEmpty())) {
                // Example: "2024-03-15" becomes "15/03/2024".
                mBalanceBean.setValidity(formatDate(mBalanceBean.getValidity()));
                if (tvExpirationDate != null) {
                    tvExpirationDate.setText(mBalanceBean.getValidity());
                }
            } else {
                // Without a validity date, both the label and the date are hidden, not left blank.
                if (tvBalanceOnHeaderTitle != null)
                    tvBalanceOnHeaderTitle.setVisibility(View.GONE);
                if (tvExpirationDate != null) {
                    tvExpirationDate.setVisibility(View.GONE);
                }
            }

            ((BaseActivity) activity).setBalanceBean(mBalanceBean);
        }
    }

    /**
     * Shows the balance error container and hides the success container and spinner; each view may
     * be absent.
     */
    @SuppressLint("NewApi")
    private void ensureBalanceErrorUi() {
        final RelativeLayout containerSuccess = (RelativeLayout) activity.findViewById(R.id.balance_container_success);
        final RelativeLayout containerError = (RelativeLayout) activity.findViewById(R.id.balance_container_error);

        if (containerSuccess != null) {
            containerSuccess.setVisibility(View.GONE);
        }
        if (containerError != null) {
            containerError.setVisibility(View.VISIBLE);
        }

        final LinearLayout linearLayout = (LinearLayout) activity.findViewById(R.id.linear_layout_refresh_progress);
        if (linearLayout != null) {
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Expects at least ten characters with year at 0-3, month at 5-6 and day at 8-9. Shorter input
     * throws StringIndexOutOfBoundsException.
     */
    public static String formatDate(String date) {
        return date.substring(8, 10)
                .concat("/")
                .concat(date.substring(5, 7))
                .concat("/").concat(date.substring(0, 4));
    }

    /**
     * Strips dots and commas, then treats the last two digits as cents. Only one to five digits
     * are handled; empty input or six or more digits fall through every branch and return "R$
     * 0,00".
     */
    public static String formatCurrency(String valueReal) {
        String reais = "0,00";
        // Both separators are removed, so "12.5" and "1,25" both become "125", read as 1,25.
        valueReal = valueReal.replace(".", "");
        valueReal = valueReal.replace(",", "");

        // Example: "5" becomes "005", then "0,05". The length-3 branch below then runs again on
        // "005" and gives the same result.
        if (valueReal.length() == 1) {
            valueReal = "00" + valueReal;
            reais = valueReal.substring(0, 1) + "," + valueReal.substring(1, 3);
        }

        // Example: "75" becomes "075", then "0,75".
        if (valueReal.length() == 2) {
            valueReal = "0" + valueReal;
            reais = valueReal.substring(0, 1) + "," + valueReal.substring(1, 3);
        }

        if (valueReal.length() == 3) {
            reais = valueReal.substring(0, 1) + "," + valueReal.substring(1, 3);
        }

        // Example: "1250" becomes "12,50", which returns "R$ 12,50".
        if (valueReal.length() == 4) {
            reais = valueReal.substring(0, 2) + "," + valueReal.substring(2, 4);
        }

        // Example: "12345" becomes "123,45".
        if (valueReal.length() == 5) {
            reais = valueReal.substring(0, 3) + "," + valueReal.substring(3, 5);
        }

        // reais never contains a dot at this point, so this replace leaves it unchanged.
        reais = reais.replace(".", ",");

        return ("R$ " + reais).trim();
    }

	
	/*
     * Realiza a compra
	 */

    private void newRecharge(final String msisdn) {
        doRecharge(0, msisdn);
    }

    /**
     * A value of 0 opens the value picker, and any other value opens confirmation with that value.
     * Both paths mark the bean as a quick recharge.
     */
    private void doRecharge(double value, String msisdn) {
        RechargeBean bean = initRechargeBean(value, msisdn);
        bean.quickRecharge = true;
        if (value == 0) {
            RechargeValuesActivity.start(activity, bean);
        } else {
            ConfirmRechargeActivity.start(activity, bean);
        }
    }

    /**
     * The payer (customer.msisdn) is always the logged-in account, while bean.msisdn is the
     * receiver.
     */
    private RechargeBean initRechargeBean(double value, String msisdn) {
        RechargeBean bean = new RechargeBean();
        if (bean.customer == null) {
            bean.customer = new CustomerBean();
        }
        bean.customer.msisdn = AccountUtil.getMsisdn(activity);
        bean.value = value;
        bean.msisdn = msisdn;

        // When the home data lists cards, the first one is preselected; otherwise the card is left
        // unset.
        if (mHomeBean != null
                && mHomeBean.customer != null
                && mHomeBean.customer.creditCardList != null
                && mHomeBean.customer.creditCardList.size() > 0) {
            bean.customer.creditCard = mHomeBean.customer.creditCardList.get(0);
        }

        return bean;
    }

    private void logoutAcconut() {
        ((BaseActivity) activity).logoutAcconut();
    }

    /**
     * Caches the child views from the inflated layout and attaches the button listeners. It must
     * run after view is inflated.
     */
    private void loadViewComponents() {
        quickRechargeLayout = (LinearLayout) view.findViewById(R.id.fragHome_quickRechargeList);
        layoutContent = view.findViewById(R.id.fragHome_layoutContent);
        viewButtonNewRecharge = view.findViewById(R.id.fragHome_btnNewRecharge);
        viewButtonScheduleRecharge = view.findViewById(R.id.fragHome_btnScheduledRecharge);
        textViewNewRechargeTitle = (TextView) view.findViewById(R.id.text_view_new_recharge_title);
        textViewScheduledRechargeTitle = (TextView) view.findViewById(R.id.text_view_scheduled_recharge_title);

        loadListeners();
    }

    public void loadListeners() {
        viewButtonNewRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reads mHomeBean at click time, so it depends on a home load having
                // filled the customer.
                if (mHomeBean.customer.allowsRecharge) {
                    // When recharge is allowed but every value is disabled, a dialog explains this
                    // instead of opening the new-recharge screen.
                    if (mHomeBean.areAllRechargeValueDisabled) {
                        AlertDialog alertDialog = DialogUtil.showAlertDialog(activity,
                                getString(R.string.dialog_title_new_recharge),
                                getString(R.string.dialog_message_new_recharge),
                                getString(R.string.recargaMulti_button_correct), true, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        DialogUtils.customizeDialog(activity, alertDialog);
                    } else {
                        analyticsHelper.sendEvent("App_Recarga_TipoRecarga",
                                "Nova_Recarga",
                                "Btn_Clicou");
                        AnswersHelper.actionTrace("HomeView","Nova_Recarga");
                        Intent i = new Intent(activity, NewRechargeActivity.class);
                        startActivity(i);
                    }
                } else {
                    DialogUtils.showAlerUserUnauthorized(activity);
                }
            }
        });

        viewButtonScheduleRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scheduled recharges stay reachable when the customer already has some, even
                // without permission to create new ones.
                if (mHomeBean.customer.allowsScheduleRecharge || mHomeBean.hasRechargeScheduleds()) {
                    analyticsHelper.sendEvent("App_Recarga_TipoRecarga",
                            "Recarga_Programada",
                            "Btn_Clicou");
                    AnswersHelper.actionTrace("HomeView","Recarga_Programada");
                    Intent i = new Intent(activity, ListScheduleRechargeActivity.class);
                    startActivity(i);
                } else {
                    DialogUtils.showAlerUserUnauthorized(activity);
                }
            }
        });
    }


    /**
     * Dispatches on resultCode only, without checking requestCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Constants.RESULT_CODE_OK reloads the home data.
        switch (resultCode) {
            case Constants.RESULT_CODE_OK:
                contentRequest();
                break;
            default:
                // Any other result code, including a plain cancel from any activity started here,
                // opens the sign-in dialog.
                openDialogErrorSignIn();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only the last task stored; earlier requests still running are not tracked.
        if (myTask != null) {
            myTask.cancel(true);
        }
    }

    /**
     * Registers the application with GCM servers asynchronously and sends the
     * registration ID to the backend.
     */
    private void registerInBackground() {
        // GCM registration blocks, so it runs off the main thread; regId is written from that
        // background thread.
        new AsyncTask() {
            @Override
            protected String doInBackground(Object... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(activity);
                    }

                    // getString needs an attached fragment, so when detached, registration is
                    // skipped and an empty message is returned.
                    if (isAdded()) {
                        String senderId = getString(R.string.gcm_sender_id);
                        regId = gcm.register(senderId);
                        msg = "Device registered, registration ID = " + regId;

                        // Runs on the background thread right after the ID is obtained, before the
                        // method returns.
                        sendRegistrationIdToBackend();

                    }
                } catch (IOException ex) {
                    // Only IOException is caught and logged; the ID is then neither stored nor
                    // sent.
                    msg = "Error :" + ex.getMessage();
                    Crashlytics.log(msg);
                }
                return msg;
            }

        }.execute();
    }


    private void sendRegistrationIdToBackend() {
        AppHttpFacade facade = new AppHttpFacade(new SendRegistrationIdListener(), activity);
        facade.sendRegistrationIdToBackend(regId);
    }


    /**
     * Handles the backend's answer to the registration ID. The ID is stored locally only after the
     * backend accepts it.
     */
    private class SendRegistrationIdListener extends DefaultErrorHandler implements SimpleHttpResponseStatusListener {

        SendRegistrationIdListener() {
        }

        @Override
        public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> task) {
            HomeFragment.this.myTask = task;
        }

        @Override
        public void onSuccess(Object wrapper) {
            // Stores the current regId, so a later call to PushHelper.getRegistrationId finds it
            // and onCreateView skips registration.
            PushHelper.storeRegistrationId(activity, regId);
        }

        @Override
        public void onGenericError(Object wrapper) {
            HttpData data = (HttpData) wrapper;
            if (data != null) {
                Crashlytics.log("Erro ao registrar id" + data.statusCode + data.data);
            }
        }
    }

    /**
     * Checks credit cards only if more than one day has passed, as reported by Util.getDiffInDay,
     * since the time saved under prefKey_cardResult1. With the default 0, the check runs.
     */
    private void managerCreditCard() {
        if (activity != null && isAdded()) {
            if (Util.getDiffInDay(PreferencesUtils.getLongPreference(activity, getString(R.string.prefKey_cardResult1), 0L)) > 1) {
                loadCreditCardList();
            } else {
                // When no check is due, the progress view is hidden here instead of in
                // CreditCardRequest.
                if (fragment != null)
                    fragment.hideProgressView();
            }
        }
    }

    /**
     * Requests the card list; CreditCardRequest hides the progress view on both success and error.
     */
    private void loadCreditCardList() {
        AppHttpFacade facade = new AppHttpFacade(new CreditCardRequest(), activity);
        facade.getListCreditCard();
    }

    /**
     * Looks for the first associated card that has expired or is within one month of expiry, and
     * alerts the user about that card alone.
     */
    private class CreditCardRequest extends DefaultErrorHandler implements SimpleHttpResponseStatusListener {

        public CreditCardRequest() {
        }

        @Override
        public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> task) {
            HomeFragment.this.myTask = task;
        }

        @Override
        public void onSuccess(Object wrapper) {
            HttpData data = HttpData.validateAndLoad(wrapper);

            // The progress view is hidden before parsing, so a parse failure cannot leave it
            // showing.
            if (fragment != null) {
                fragment.hideProgressView();
            }

            if (data != null && activity != null) {
                try {
                    // Any JSON or card parsing error ends the scan silently.
                    JSONArray array = new JSONArray(data.data);

                    Util.getCurrentMonth();

                    for (int i = 0; i < array.length(); i++) {
                        CreditCardBean card = new CreditCardBean(array.getJSONObject(i));
                        // Cards not associated with the account are never checked.
                        if (!card.isAssociate) {
                            continue;
                        }
                        // An expired card takes priority and stops the scan, so at most one alert
                        // is shown per response.
                        if (card.isExpired()) {
                            showAlert(card, array.length(), activity.getString(R.string.dialog_expired_card, card.getFlagName(), card.lastNumbers));
                            return;
                        }
                        // Example: when Util.diffInMonth reports 1 or less between the card's date
                        // and the current month, the near-expiry message is shown.
                        if (Util.diffInMonth(card.getDate(), Util.getCurrentMonth()) <= 1) {
                            showAlert(card, array.length(), activity.getString(R.string.dialog_expired_card_one_month, card.getFlagName(), card.lastNumbers));
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onGenericError(Object wrapper) {
            if (fragment != null)
                fragment.hideProgressView();
        }
    }

    /**
     * Offers to replace the given card. The saved timestamp delays the next check by at least a
     * day.
     */
    private void showAlert(final CreditCardBean creditCardBean, final int listSize, String message) {
        // Without the AppFragment, no alert is shown and no timestamp is saved, so the check is
        // repeated on the next home load.
        if (fragment == null) {
            return;
        }

        // Saved before the dialog is shown. When no card triggers an alert, nothing is saved, and
        // the check runs again on every home load.
        PreferencesUtils.savePreference(activity, getString(R.string.prefKey_cardResult1), System.currentTimeMillis());

        DialogUtils.showAlertDialogWithTwoButtons(
                activity,
                activity.getString(R.string.recargaMulti_dialog_label_atention),
                message,
                activity.getString(R.string.recargaMulti_creditCardChange_label),
                activity.getString(R.string.recargaMulti_home_button_refuse_dialog_upsell),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intent = new Intent(activity, CreditCardActivity.class);
                        intent.putExtra(Constants.CREDIT_CARD_TO_BE_EXCLUDED, creditCardBean);
                        // listSize is the length of the whole response array, including cards that
                        // are not associated, so the card counts as last only when the server
                        // returned exactly one.
                        intent.putExtra(Constants.CREDIT_CARD_IS_LAST, (listSize == 1));
                        intent.putExtra("requestCode", Constants.REQUEST_CODE_EXCLUDE_CREDIT_CARD);
                        startActivity(intent);
                    }
                });
    }


    @Override
    public void onPause() {
        super.onPause();
    }
}
