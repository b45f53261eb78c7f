/*
 * Shows the outcome of a mobile recharge payment and offers the follow-up actions that fit that
 * outcome. onCreate reads the recharge bean, the optional server result bean and the result code
 * from the arguments. onCreateView inflates the layout and binds the views, then sends the screen
 * to either showSuccess or showError. Both of those wire the buttons through
 * setBtnContinueListener and finish in setMessages, which lets server text override the default
 * summary. On success a Handler re-posts a banner runnable every five seconds, and onDestroy must
 * remove it.
 */
package br.com.m4u.recarga.vivo.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.AccountActivity;
import br.com.m4u.recarga.vivo.activity.CreditCardActivity;
import br.com.m4u.recarga.vivo.activity.HomeActivity;
import br.com.m4u.recarga.vivo.activity.NewScheduleRechargeByPeriodActivity;
import br.com.m4u.recarga.vivo.bean.CustomerBean;
import br.com.m4u.recarga.vivo.bean.ProductBean;
import br.com.m4u.recarga.vivo.bean.RechargeBean;
import br.com.m4u.recarga.vivo.bean.RechargeResultBean;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.fragment.api.AppFragment;
import br.com.m4u.recarga.vivo.fragment.api.BaseFragment;
import br.com.m4u.recarga.vivo.helper.AdwordsHelper;
import br.com.m4u.recarga.vivo.helper.RechargeHelper;
import br.com.m4u.recarga.vivo.helper.StringHelper;
import br.com.m4u.recarga.vivo.util.AccountUtil;
import br.com.m4u.recarga.vivo.util.AnalyticsApplication;
import br.com.m4u.recarga.vivo.util.DialogUtils;
import br.com.m4u.recarga.vivo.util.PhoneNumberUtils;
import br.com.bellalio.android.framework.util.DialogUtil;
import br.com.bellalio.android.framework.util.PreferencesUtils;

import com.crashlytics.android.Crashlytics;
import com.facebook.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.math.BigDecimal;
import java.util.Currency;

public class RechargeResultFragment extends BaseFragment {

	private static final String TAG = "RechargeResultFragment";
	/**
	 * Result code read from the "rechargeResult" argument; it stays 0 when that key is absent.
	 */
	private int mResult;
	private View mView;
	private View mViewSeparator;
	private View mResultBg;
	private ImageView mImgResult;
	private TextView mTextResultMessage;
	private TextView mTextResultMessageDetail;
	private TextView mTextResultInfo;
	private TextView mTextReceipt;
	private Button mBtnContinue;
	private Button mBtnScheduledRecharge;
	private Button mBtnCallToUra;
	private String mMsisdn;
	private AlertDialog mAlertDialog;
	private RechargeBean mRechargeBean;
	private RechargeResultBean mRechargeResultBean;
	private TextView textViewForAskForOtherCard;
	private ImageView mImgBanner;
	/**
	 * Posts the banner runnable; onDestroy clears it so no ticks arrive after the fragment is
	 * gone.
	 */
	private Handler handler=new Handler();
	private Runnable runnable;
	protected static final int FIVE_SECONDS = 5000;
	/**
	 * Opened by a banner tap; it starts as a market URI and is swapped for the redirect constant
	 * on the first banner tick.
	 */
	String bannerUri="market://details?id=br.com.vivo";

	private AppFragment appFragment;

	protected static final String URL_BANNER_MEU_VIVO_WITHOUT_MARKET = "https://play.google.com/store/apps/details?id=br.com.vivo";
	protected static final String URL_BANNER_MEU_VIVO = "https://app.adjust.com/ddbo20";
	
	/**
	 * 0 until the first banner tick, then 1, so the URI swap happens only once.
	 */
	protected int bannerPosition = 0;
	protected int rotatePosition = 0;
	
	/**
	 * Holds a single image, so rotatePosition must stay 0 to index it.
	 */
	private int[] bannersListImages = {R.drawable.banner_sucesso_meu_vivo};

	public PhoneNumberUtils phoneNumberUtils;
	
	public static RechargeResultFragment newInstance(Bundle params) {
		RechargeResultFragment fragment = new RechargeResultFragment();
		fragment.setArguments(params);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mMsisdn is resolved only inside this block, so a fragment created without arguments
		// keeps it null.
		if (getArguments() != null) {
			if (getArguments().containsKey(Constants.RECHARGE_BEAN)) {
				mRechargeBean = (RechargeBean) getArguments().getSerializable(Constants.RECHARGE_BEAN);
				// A scheduled recharge renames the host activity's title before any view exists.
				if (mRechargeBean.isScheduled()) {
					String title = getString(R.string.recargaMulti_home_title_scheduledRecharge);
					activity.setTitle(title);
				}
			}
			if (getArguments().containsKey(Constants.RECHARGE_RESULT_BEAN)) {
				mRechargeResultBean = (RechargeResultBean) getArguments().getSerializable(Constants.RECHARGE_RESULT_BEAN);
			}
			if (getArguments().containsKey("rechargeResult")) {
				mResult = getArguments().getInt("rechargeResult");
			}
			phoneNumberUtils = new PhoneNumberUtils();
			// Prefers the number of the customer from the inherited home bean and falls back to
			// the stored account number.
			if (mHomeBean != null && mHomeBean.customer != null) {
				mMsisdn = mHomeBean.customer.msisdn;
			} else {
				mMsisdn = AccountUtil.getMsisdn(activity);
			}
		}	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.recargamulti_fragment_recharge_result, container, false);

		appFragment = new AppFragment(getContext(), mView);		
		
		loadViewComponents();
		
		//Limpa o shared preferences que armazena a ultima resposta de pagamento
		PreferencesUtils.removePreference(activity, R.string.prefKey_cardResult);
		
		// mResult é o status code gerado pela api
		if(mResult == Constants.RECHARGE_RESULT_SUCCESS) {				
			// The scheduled-recharge button is made visible only on success and only when the
			// customer may schedule for this number.
			if (canShowScheduleRecharge()) {
				mBtnScheduledRecharge.setVisibility(View.VISIBLE);
			}
			
			showSuccess();
			
		} else {
			showError();
		}
		// Analytics runs after the view is filled and uses the same result code.
		handleAnalytics(mResult);
		return mView;
	}

	/**
	 * Decides whether to offer a scheduled recharge: a recharge that is itself scheduled never
	 * qualifies. Otherwise the customer's own flag or the other-number flag applies, depending on
	 * whether the recharged number contains the customer's number. The customer comes from the
	 * home bean, else from the recharge bean. Any exception, such as a missing customer or number,
	 * logs the recharge JSON and msisdn to Crashlytics and returns false.
	 */
	private boolean canShowScheduleRecharge() {
		CustomerBean customer;
		boolean allowsScheduleRecharge;
		try {
			if (mHomeBean.customer != null) {
				customer = mHomeBean.customer;
			} else {
				customer = mRechargeBean.customer;
			}
			if (mRechargeBean.msisdn.contains(customer.msisdn)) {
				if (!mRechargeBean.isScheduled() && customer.allowsScheduleRecharge) {
					allowsScheduleRecharge = true;
				} else {
					allowsScheduleRecharge = false;
				}
			} else {
				if (!mRechargeBean.isScheduled() && customer.allowsScheduleRechargeToOtherNumber) {
					allowsScheduleRecharge = true;
				} else {
					allowsScheduleRecharge = false;
				}
			}
		} catch (Exception e) {			
			Crashlytics.log(mRechargeBean.getJson());
			Crashlytics.log(mMsisdn);
			Crashlytics.logException(e);
			return false;
		}
		return allowsScheduleRecharge;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The banner runnable re-posts itself, so without this removal it would keep firing every
		// five seconds.
		handler.removeCallbacks(runnable);
	}
	
	private void handleAnalytics(int resultCode) {
		Tracker tracker = AnalyticsApplication.getTracker(activity);
		if (resultCode == Constants.RECHARGE_RESULT_SUCCESS) {
			// Success sends a Google Analytics purchase of one product priced from the recharge
			// value. Revenue equals that price, with zero tax and shipping.
			ProductBean productBean = new ProductBean(mRechargeBean.value);
			Product product = new Product()
			.setId(productBean.id)
			.setName(productBean.name)
			.setCategory(productBean.category)
			.setPrice(productBean.price)
			.setQuantity(1);
			
			ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
			.setTransactionAffiliation("Aplicativo-Recarga")
			.setTransactionRevenue(productBean.price)
			.setTransactionTax(0.00)
			.setTransactionShipping(0.00);
			
			// The transaction id is attached only when the server returned one.
			if (mRechargeResultBean != null && mRechargeResultBean.message != null
					&& mRechargeResultBean.message.transactionId != null) {
				productAction.setTransactionId(mRechargeResultBean.message.transactionId);
			}
			
			tracker.setScreenName("Sucesso");
			tracker.send(new HitBuilders.ScreenViewBuilder()
			.addProduct(product)
			.setProductAction(productAction)
			.build());

		} else {
			tracker.setScreenName("Erro");
			tracker.send(new HitBuilders.AppViewBuilder().build());
		}	
	}
	
	/**
	 * isTryAgain true makes Continue go home; false sends it to the credit card screen. Both log
	 * the same event label. The scheduled-recharge listener is always set, whether or not that
	 * button is visible.
	 */
	public void setBtnContinueListener(boolean isTryAgain)
	{		
		if(isTryAgain) {
			mBtnContinue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					analyticsHelper.sendEventForLabelClickedButtonX("App_Recarga_Sucesso", "Voltar_Inicio");
					goHome();
				}
			});
		} else {
			mBtnContinue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					analyticsHelper.sendEventForLabelClickedButtonX("App_Recarga_Sucesso", "Voltar_Inicio");
					goToAddCreditCard();
				}
			});
		}

		mBtnScheduledRecharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				analyticsHelper.sendEventForLabelClickedButtonX("App_Recarga_Sucesso", "Fazer_Recarga_Programada");
				goToScheduleRecharge();
			}
		});
	}
	
	/**
	 * Must run after mView is inflated and before showSuccess or showError, which use these
	 * fields.
	 */
	public void loadViewComponents() {
		mResultBg = mView.findViewById(R.id.fragRechargeResult_resultBg);
		mViewSeparator = mView.findViewById(R.id.fragRechargeResult_viewSeparator);
		mImgResult = (ImageView) mView.findViewById(R.id.fragRechargeResult_resultImg);
		mTextResultMessage = (TextView) mView.findViewById(R.id.fragRechargeResult_resultTextMessage);
		mTextResultMessageDetail = (TextView) mView.findViewById(R.id.fragRechargeResult_resultTextMessageDetail);
		mTextResultInfo = (TextView) mView.findViewById(R.id.fragRechargeResult_resultTextInfo);
		mTextReceipt = (TextView) mView.findViewById(R.id.fragRechargeResult_textReceipt);
		mBtnContinue = (Button) mView.findViewById(R.id.fragRechargeResult_btnContinue);
		mBtnScheduledRecharge = (Button) mView.findViewById(R.id.fragRechargeResult_btnScheduledRecharge);
		mBtnCallToUra = (Button) mView.findViewById(R.id.fragRechargeResult_btnURA);
		mImgBanner = (ImageView) mView.findViewById(R.id.imageView_banner);
		textViewForAskForOtherCard = (TextView) mView.findViewById(R.id.fragRechargeResult_ask_for_other_card);
	}
	
	/**
	 * Logs the purchase to the Facebook and AdWords helpers, switches to success visuals and
	 * starts the banner timer. It then picks the customer whose receipt text is shown.
	 */
	public void showSuccess() {

		setBtnContinueListener(true);
		AppEventsLogger logger = AppEventsLogger.newLogger(activity);
		logger.logPurchase(BigDecimal.valueOf(mRechargeBean.value), Currency.getInstance("BRL"));
		
		// AdWords tracking
		AdwordsHelper.sendRechargeTracking(activity, String.valueOf(mRechargeBean.value));
		
		mResultBg.setBackgroundResource(R.drawable.recargamulti_shape_success);
		mImgResult.setImageResource(R.drawable.recargamulti_icon_success);
		mImgBanner.setVisibility(View.VISIBLE);

		// The first tick, five seconds in, swaps bannerUri to the redirect constant. Every tick
		// redraws image index 0 and schedules the next tick five seconds later.
		runnable=new Runnable(){
			public void run() {
				if (bannerPosition == 0) 
				{
					bannerUri = URL_BANNER_MEU_VIVO;
					bannerPosition = 1;
					rotatePosition = 0;
				}
				
				mImgBanner.setImageDrawable(getResources().getDrawable(bannersListImages[rotatePosition]));
				handler.postDelayed(this, FIVE_SECONDS);
			}
		};
		handler.postDelayed(runnable, FIVE_SECONDS);

		mImgBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				Crashlytics.log(getString(R.string.Crashlytics_Log_toInstanceHomeInBanner));
				try
				{
					// Opens bannerUri; before the first tick this is the market URI, afterwards
					// the redirect constant.
					Intent goBannerActionIntent = new Intent (Intent.ACTION_VIEW , Uri.parse(bannerUri));
					startActivity(goBannerActionIntent);
				}
				catch (ActivityNotFoundException anfe) 
				{
					Intent goBannerActionIntent = null;
					if(bannerUri.equalsIgnoreCase(URL_BANNER_MEU_VIVO))
					{
						goBannerActionIntent = new Intent (Intent.ACTION_VIEW , Uri.parse(URL_BANNER_MEU_VIVO_WITHOUT_MARKET));
					}
					else
						goBannerActionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+Uri.parse(bannerUri).getQueryParameter("id")));
					startActivity(goBannerActionIntent);
				}
			}
		});

		CustomerBean customer = null;
		// A home customer counts as logged in only when its name is non-empty; otherwise the
		// customer carried by the recharge bean is used.
		if (mHomeBean.customer != null && !TextUtils.isEmpty(mHomeBean.customer.name)) {
			// Logged
			customer = mHomeBean.customer;
		} else if (mRechargeBean.customer != null){
			// For user that just do the recharge (user not login)
			customer = mRechargeBean.customer;
		}
		
		// An opted-in customer with an email sees the HTML receipt text with the email formatted
		// into it.
		if (customer != null && customer.optInReceipt && customer.hasEmail())
		{
			mView.findViewById(R.id.fragRechargeResult_layoutReceipt).setVisibility(View.VISIBLE);
			// First time (The user just informed the e-mail)
			mTextReceipt.setText(Html.fromHtml(String.format(getString(R.string.recargaMulti_rechargeResult_text_receipt_withEmail), customer.email)));
		}	
		else if (customer != null && TextUtils.isEmpty(customer.name)) {
			mView.findViewById(R.id.fragRechargeResult_layoutReceipt).setVisibility(View.VISIBLE);
			// First time (The user didn't informed the e-mail)
			SpannableString spannableString = new SpannableString(getString(R.string.recargaMulti_rechargeResult_text_receipt_withoutEmail));
			spannableString.setSpan(new ClickableSpan() {			
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(getActivity(), AccountActivity.class);
					intent.putExtra(Constants.RECHARGE_BEAN, mRechargeBean);
					intent.putExtra("editaccount", true);
					startActivity(intent);
				}
			}, 72, 85, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTextReceipt.setText(spannableString);
			// Without LinkMovementMethod the ClickableSpan would not receive taps.
			mTextReceipt.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		setMessages();

	}

	/**
	 * Picks the error visuals and the button behaviour from the error code, then fills the
	 * messages.
	 */
	public void showError() {

		// Especificamente para pagamentos com CARTAO DE CREDITO e debito
		if (mResult == Constants.RECHARGE_RESULT_ERROR_PAYMENT_IN_FIRST_RECHARGE) {
			textViewForAskForOtherCard.setVisibility(View.VISIBLE);
			setBtnContinueListener(false);
			mBtnContinue.setText(R.string.recargaMulti_rechargeResult_button_payWithOtherCard);
		}

		// For this code the info line shows the call-centre text and the USSD call button is
		// wired. setMessages later replaces that text when the server sends an infoMessage.
		if(mResult == Constants.RECHARGE_RESULT_ERROR_PAYMENT) {
			// Tratando caso onde contador de tentativas chegou em 0. Nesse caso deve chamar a URA.
			setBtnContinueListener(true);
			mTextResultInfo.setVisibility(View.VISIBLE);
			mTextResultInfo.setText(getString(R.string.recargaMulti_rechargeResult_text_info_ura));					
			appFragment.setCallUSSDButtonOnClickListener(activity);
		} else {
			// Em outros tipos de pagamentos + outros tipos de erro
			// Tratando demais casos
			setBtnContinueListener(true);
		}
		
		mResultBg.setBackgroundResource(R.drawable.recargamulti_shape_error);
		mImgResult.setImageResource(R.drawable.recargamulti_icon_error);
				
		setMessages();	
	}

	public void goToAddCreditCard(){
		Intent intent = new Intent(getContext(), CreditCardActivity.class);
		// CLEAR_TOP reuses an existing card screen in the task instead of stacking another one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(Constants.RECHARGE_BEAN, mRechargeBean);
		startActivity(intent);
	}

	public void goToScheduleRecharge() {	
		// Builds a fresh bean for the current msisdn and home bean. Only the confirm-origin flag
		// and the value are copied from the completed recharge.
		RechargeBean rechargeBean = RechargeHelper.initRechargeBean(activity, 0, mMsisdn, mHomeBean);
		rechargeBean.fromConfirmRecharge = mRechargeBean.fromConfirmRecharge;
		rechargeBean.value = mRechargeBean.value;
		
		Intent intent = new Intent(activity, NewScheduleRechargeByPeriodActivity.class);
		intent.putExtra(Constants.RECHARGE_BEAN, rechargeBean);
		// Tells the schedule screen to return to home afterwards.
		intent.putExtra(Constants.BACK_TO_HOME, true);
		startActivity(intent);
	}


	/**
	 * Server text wins over the defaults. Info and detail lines appear only when non-empty, and
	 * the separator appears together with the detail.
	 */
	private void setMessages() {
		// Without a server message, a success shows the success label and an error the generic summary.
		String resumeResult = activity.getResources().getString(mResult == Constants.RECHARGE_RESULT_SUCCESS ? R.string.recargaMulti_dialog_label_success : R.string.recargaMulti_rechargeResult_resume_result_error);
		if (mRechargeResultBean != null && mRechargeResultBean.message != null)	{
			if (!TextUtils.isEmpty(mRechargeResultBean.message.message))
				resumeResult = StringHelper.unscape(mRechargeResultBean.message.message);
			
			if (!TextUtils.isEmpty(mRechargeResultBean.message.infoMessage)) {
				mTextResultInfo.setText(StringHelper.unscape(mRechargeResultBean.message.infoMessage));
				mTextResultInfo.setVisibility(View.VISIBLE);
			}
				
			if (!TextUtils.isEmpty(mRechargeResultBean.message.detailMessage)) {
				mTextResultMessageDetail.setText(StringHelper.unscape(mRechargeResultBean.message.detailMessage));				
				mTextResultMessageDetail.setVisibility(View.VISIBLE);
				mViewSeparator.setVisibility(View.VISIBLE);
			}
		}

		mTextResultMessage.setText(resumeResult);

		// Errors only; the label is the summary lowercased, after StringHelper.removeAccentuation.
		if (mResult != Constants.RECHARGE_RESULT_SUCCESS) {
			// For example, an unescaped summary of "Cartão recusado" is sent with the label
			// "cartao recusado".
			analyticsHelper.sendEvent("App_Recarga_Erro", StringHelper.removeAccentuation(resumeResult).toLowerCase(), "Erro_Exibiu");
		}

	}

	public void showDialog() {
		// The dialog needs a detail message; infoMessage may still be null.
		if(mRechargeResultBean != null && mRechargeResultBean.message != null && mRechargeResultBean.message.detailMessage != null) {
			mAlertDialog = DialogUtil.showAlertDialog(activity,
					mRechargeResultBean.message.infoMessage, mRechargeResultBean.message.detailMessage, getString(R.string.recargaMulti_button_correct),
					true, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The listener dismisses through the field, which holds the dialog
							// returned by showAlertDialog.
							mAlertDialog.dismiss();
						}
					});
			DialogUtils.customizeDialog(activity, mAlertDialog);
		}
	}

	public void goHome() {
		Intent intent = new Intent(activity, HomeActivity.class);
		// CLEAR_TOP removes the activities above an existing home screen, so Back does not return
		// to this result.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
}
