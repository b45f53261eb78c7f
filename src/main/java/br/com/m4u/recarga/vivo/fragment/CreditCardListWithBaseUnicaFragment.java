/*
 * Shows the non-associated cards carried in the fragment arguments instead of fetching them, up to
 * a display cap. It lets the user pick one to use in a recharge or to associate with the account.
 * Tapping a row sets the card on the recharge. It then either goes straight to recharge
 * confirmation or posts the card through addCreditCard, and AddCrediCardHttpListener routes the
 * next step by mRequestCode. The add button opens the new-card form or the account screen instead.
 * Every path that leaves this screen finishes the host activity.
 */
package br.com.m4u.recarga.vivo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import br.com.m4u.recarga.vivo.activity.AccountActivity;
import br.com.m4u.recarga.vivo.activity.ConfirmRechargeActivity;
import br.com.m4u.recarga.vivo.activity.ConfirmScheduledRechargeActivity;
import br.com.m4u.recarga.vivo.activity.CreditCardActivity;
import br.com.m4u.recarga.vivo.bean.CreditCardBean;
import br.com.m4u.recarga.vivo.bean.RechargeBean;
import br.com.m4u.recarga.vivo.bean.eldorado.CardResultBean;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.error.DialogErrorHandler;
import br.com.m4u.recarga.vivo.error.ErrorHandlerClickListener;
import br.com.m4u.recarga.vivo.fragment.api.AppFragment;
import br.com.m4u.recarga.vivo.fragment.api.BaseFragment;
import br.com.m4u.recarga.vivo.helper.CreditCardHelper;
import br.com.m4u.recarga.vivo.http.AppHttpFacade;
import br.com.m4u.recarga.vivo.util.DialogUtils;
import br.com.bellalio.android.framework.async.http.SimpleHttpResponseStatusListener;
import br.com.bellalio.android.framework.http.HttpData;
import br.com.bellalio.android.framework.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardListWithBaseUnicaFragment extends BaseFragment {

    private View mView;

    /**
     * Shown by addCreditCardAction while the add request runs, and dismissed in both the success
     * and the error callback.
     */
    private ProgressDialog progressDialog;

    private View.OnClickListener mBtnRetryOnClickListener;

    private AsyncTask<HttpRequestBase, Void, HttpData> myTask;
    
    private AppFragment mAppFragment;
    
    private Button mBTnAddCreditCard;
    
    private LinearLayout mLayoutContent;

    private LinearLayout mLayoutContentButtonView;

    private TextView textToBaseUnica;

    CreditCardBean creditCardBean;

    private List<CreditCardBean> creditCardList;

    /**
     * The card from the most recently built row, or the card last tapped. The click handler resets
     * it from its own captured card, so the tapped card is the one sent to addCreditCard.
     */
    CreditCardBean unitCreditCard;

    int listSize;

    RechargeBean rechargeBean;

    Bundle bundle;

    int mRequestCode;

    /**
     * Passed to DialogErrorHandler; its button click does nothing beyond what the handler itself
     * does.
     */
    ErrorHandlerClickListener errorHandlerClickListener = new ErrorHandlerClickListener() {
        @Override
        public void onButtonClick() {}
    };

    public static CreditCardListWithBaseUnicaFragment newInstance(Bundle arguments) {
        CreditCardListWithBaseUnicaFragment fragment = new CreditCardListWithBaseUnicaFragment();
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
        creditCardList = new ArrayList<CreditCardBean>();
        // Arguments must be present. A missing "requestCode" reads as 0, which matches neither
        // named mode, and rechargeBean may be null.
        bundle = getArguments();
        mRequestCode = bundle.getInt("requestCode");
        rechargeBean = (RechargeBean) bundle.getSerializable(Constants.RECHARGE_BEAN);
        textToBaseUnica = (TextView) mView.findViewById(R.id.compFragBg_textToBaseUnica);
        mLayoutContent = (LinearLayout) mView.findViewById(R.id.layoutContent);
        mBtnRetryOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCreditCardList();
            }
        };
        
        mBTnAddCreditCard = (Button) mView.findViewById(R.id.compFragBg_btnAddCreditCard);
        mBTnAddCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsHelper.sendEventForLabelClickedButtonX("App_Recarga_Menu_NovoCartao", "Adicionar");
                loadCreditCardActivity(activity);
            }
        });
        
        mAppFragment = new AppFragment(activity, mView, mLayoutContent);
        mAppFragment.setErrorButtonOnClickListener(mBtnRetryOnClickListener);
        mAppFragment.setCallUSSDButtonOnClickListener(activity);
        
        loadCreditCardList();
        return mView;
    }
    
    private void loadCreditCardActivity(Activity activity) {
        // With an existing home card, it opens the card form in recharge or add mode. Without one,
        // it opens AccountActivity with the recharge. The host activity is finished right after
        // launching in both branches.
        if(mHomeBean.customer.creditCard !=null) {
            final Intent intent = new Intent(activity, CreditCardActivity.class);
            if(mRequestCode == Constants.REQUEST_CODE_CONFIRM_RECHARGE) {
                if (rechargeBean != null) {
                    intent.putExtra(Constants.RECHARGE_BEAN, rechargeBean);
                }
                intent.putExtra("requestCode", Constants.REQUEST_CODE_CONFIRM_RECHARGE);
            }else{
                intent.putExtra(Constants.CATEGORY_CREDIT_CARD, "App_Recarga_Menu_NovoCartao");
                intent.putExtra("requestCode", Constants.REQUEST_CODE_ADD_CREDIT_CARD);
            }
            startActivityForResult(intent, Constants.REQUEST_CODE_ADD_CREDIT_CARD);
            activity.finish();
        }else{
            AccountActivity.start(activity, rechargeBean, true);
            activity.finish();
        }
    }

    private void loadCreditCardList() {
        if (mAppFragment != null) {
            mAppFragment.showProgressView();
        }
        // Reads the card bean from the arguments on every load, including retries. If the bean is
        // present but has no list, no content is built.
        creditCardBean = (CreditCardBean) bundle.getSerializable(Constants.CREDIT_CARD_BEAN);
        if (creditCardBean != null) {
            creditCardList = creditCardBean.getcreditCardBeanListBU();
            if (creditCardList != null) {
                loadContentView();
            }
        } else {
            mAppFragment.showGenericError();
        }
    }

    private void loadContentView() {
        if (mAppFragment != null)
            mAppFragment.hideProgressView();

        textToBaseUnica.setVisibility(View.VISIBLE);
        
        mLayoutContent = (LinearLayout) mView.findViewById(R.id.layoutContent);
        mLayoutContent.setVisibility(View.VISIBLE);
        
        mLayoutContentButtonView = (LinearLayout) mView.findViewById(R.id.layoutContentButtonView);
        mLayoutContentButtonView.setVisibility(View.VISIBLE);
        // More than five cards shows four rows; five or fewer shows all of them. For example, 6
        // cards show 4 rows and 5 cards show 5 rows.
        if (creditCardList.size() > 5)
            listSize = 4;
        else
            listSize = creditCardList.size();

        for (int i = 0; i < listSize; i++) {
            final View item = LayoutInflater.from(activity).inflate(R.layout.list_item_credit_card, null);
            unitCreditCard = creditCardList.get(i);
            item.findViewById(R.id.fragCreditCardList_credit_card_flag).setBackgroundResource(CreditCardHelper.getBrandImageByFlag(unitCreditCard.getFlagName()));
            ((TextView) item.findViewById(R.id.fragCreditCardList_credit_card_last_number)).setText(unitCreditCard.getLastNumbers());

            // The listener is built from the card of this iteration, so each row keeps its own
            // card even though unitCreditCard moves on to later rows.
            item.setOnClickListener(itemClickListerner(unitCreditCard));
            
            mLayoutContent.addView(item);
        }
    }

    private View.OnClickListener itemClickListerner(final CreditCardBean creditCard) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // the card of the clicked item becomes the selected one
                unitCreditCard = creditCard;
                // The tapped card becomes the recharge customer's card before either path
                // continues.
                if (rechargeBean != null) {
                    rechargeBean.customer.creditCard = unitCreditCard;
                }
                // If the home customer has no card yet, the recharge goes straight to
                // confirmation. Otherwise the tapped card is first added through the server.
                if (mHomeBean.customer.creditCard == null) {
                    loadConfirmRechargeActivity();
                } else {
                    addCreditCardAction();
                }
            }
        };
    }

    private void addCreditCardAction() {
        // A cancelable dialog; cancelling it cancels the add request through myTask if that
        // request is still running.
        progressDialog = ProgressDialog.show(activity, "", getString(R.string.recargaMulti_creditCard_msg_dialogAddingCreditCard), true, true,
                new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        if (myTask != null && !myTask.isCancelled()) {
                            myTask.cancel(true);
                        }

                    }

                });
        new AppHttpFacade(new AddCrediCardHttpListener(activity, errorHandlerClickListener), activity).addCreditCard(unitCreditCard);
    }

    private class AddCrediCardHttpListener extends DialogErrorHandler implements SimpleHttpResponseStatusListener {

        public AddCrediCardHttpListener(Activity activity, ErrorHandlerClickListener errorHandlerClickListener) {
            super(activity, errorHandlerClickListener);
        }

        @Override
        public void onSuccess(Object object) {

            // The dialog is dismissed only while it is showing and the activity is not finishing.
            if (progressDialog != null && !activity.isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            final HttpData httpData = ((HttpData) object);
            Intent intent = new Intent();

            // In recharge mode, confirmation opens next. In add mode, the host returns success
            // with the added card. In any other mode, it returns success without the card.
            if (httpData != null) {
                if (mRequestCode ==  Constants.REQUEST_CODE_CONFIRM_RECHARGE) {
                    loadConfirmRechargeActivity();
                }else if(mRequestCode == Constants.REQUEST_CODE_ADD_CREDIT_CARD){
                    intent.putExtra(Constants.CREDIT_CARD_BEAN, unitCreditCard);
                    activity.setResult(Constants.CREDIT_CARD_RESULT_SUCCESS, intent);
                    activity.finish();
                }else{
                    activity.setResult(Constants.CREDIT_CARD_RESULT_SUCCESS, intent);
                    activity.finish();
                }
            }
        }

        @Override
        public void onGenericError(Object object) {

            if (progressDialog != null && !activity.isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            final HttpData httpData = ((HttpData) object);

            // The error body is parsed as a CardResultBean, and its non-empty message replaces the
            // default invalid-card text. If there is no body or it is not valid JSON, the default
            // dialog handling runs instead.
            if (httpData != null && httpData.data != null) {
                try {
                    final CardResultBean result = new CardResultBean(new JSONObject(httpData.data));

                    String message = getString(R.string.recargaMulti_creditCard_msg_invalidCard);
                    if (result.message != null && !result.message.isEmpty()) {
                        message = result.message;
                    }

                    final AlertDialog dialog = DialogUtil.showAlertDialog(activity, getString(R.string.recargaMulti_dialog_label_atention), message, getString(R.string.recargaMulti_button_correct), true, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    DialogUtils.customizeDialog(activity, dialog);
                } catch (JSONException e) {
                    super.onGenericError(object);
                }
            } else {
                super.onGenericError(object);
            }
        }

        @Override
        public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> task) {
            myTask = task;
        }
    }

    public void loadConfirmRechargeActivity() {
        // Needs a non-null rechargeBean. Scheduled recharges go to the scheduled confirmation
        // screen, the others to the immediate one, and the host is finished either way.
        if (rechargeBean.isScheduled()) {
            ConfirmScheduledRechargeActivity.startFromBaseUnica(activity, rechargeBean, Constants.REQUEST_CODE_FROM_BASE_UNICA);
            activity.finish();
        } else {
            ConfirmRechargeActivity.start(activity, rechargeBean);
            activity.finish();
        }
    }
}
