/*
 * Asks the server to send an SMS access code to a phone number and turns the code the user enters
 * into an authorization token. onCreateView triggers the request through AppHttpFacade.
 * RequestSmsHttpListener closes the progress dialog, reports a wait time on 401, hands other
 * errors to DialogErrorHandler, and confirms a resend. An incoming SMS from the expected sender
 * reaches messageReceived through SmsReceiver, and its six-character code fills the field, while
 * text changes toggle the confirm button. Confirming stores 'SMS ' plus Base64 of msisdn:code as a
 * preference and finishes the activity; the shared task and dialog fields are cleaned up on view
 * destruction and detach.
 */
package br.com.m4u.recarga.vivo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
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
import br.com.m4u.recarga.vivo.bean.message.ErrorBean;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.error.DialogErrorHandler;
import br.com.m4u.recarga.vivo.error.ErrorHandlerClickListener;
import br.com.m4u.recarga.vivo.fragment.api.BaseFragment;
import br.com.m4u.recarga.vivo.helper.AnswersHelper;
import br.com.m4u.recarga.vivo.helper.ConfigHelper;
import br.com.m4u.recarga.vivo.http.AppHttpFacade;
import br.com.m4u.recarga.vivo.sms.SmsListener;
import br.com.m4u.recarga.vivo.sms.SmsReceiver;
import net.iharder.Base64;
import br.com.m4u.recarga.vivo.util.DialogUtils;
import br.com.m4u.recarga.vivo.util.UIFormatterUtils;
import br.com.bellalio.android.framework.async.http.SimpleHttpResponseStatusListener;
import br.com.bellalio.android.framework.http.HttpData;
import br.com.bellalio.android.framework.util.DialogUtil;
import br.com.bellalio.android.framework.util.LogUtil;
import br.com.bellalio.android.framework.util.PreferencesUtils;

import java.io.IOException;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInCodeFragment extends BaseFragment implements TextWatcher, SmsListener {

	private static final String TAG = "SignInCodeActivity";
	/**
	 * Phone number the code is sent to; also the first half of the token built in executeAction.
	 */
	private String mMsisdn;
	/**
	 * Endpoint handed to requestSmsAuth, passed in through newInstance.
	 */
	private String mUrl;	
	private View mView;
	private EditText mEditCode;
	private TextView mTextInfo;
	private TextView mTextResendCode;
	public Button backToolbarButton;
	private Button mButtonConfirm;
	/**
	 * Current SMS request, set by RequestSmsHttpListener.setTask; cancelled on detach or when the
	 * resend progress dialog is cancelled.
	 */
	private AsyncTask<HttpRequestBase, Void, HttpData> myTask;
	private ProgressDialog progressDialog;
	/**
	 * Success dialog after a resend; kept in a field so its own button can dismiss it.
	 */
	private AlertDialog mAlertDialog;
	
	public static SignInCodeFragment newInstance(String msisdnNumber, String urlAuthSms) {
		SignInCodeFragment fragment = new SignInCodeFragment();
		Bundle args = new Bundle();
		// These keys must match the ones onCreate reads back.
		args.putString("br.com.bellalio.recarga.multi.EXTRA_SMS_MSISDN", msisdnNumber);
        args.putString("br.com.bellalio.recarga.multi.EXTRA_REQUEST_SMS_AUTH_URL", urlAuthSms);
        fragment.setArguments(args);
		return fragment;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMsisdn = getArguments().getString("br.com.bellalio.recarga.multi.EXTRA_SMS_MSISDN");
            mUrl = getArguments().getString("br.com.bellalio.recarga.multi.EXTRA_REQUEST_SMS_AUTH_URL");
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.recargamulti_fragment_sign_in_code, container, false);
			
		// The SMS is requested each time the view is created, so a recreated view asks for a new
		// code.
		executeSmsRequestAction();
		
		return mView;
	}
	
	
	@Override
	public void onDestroyView() {
		removeDialog();
		SmsReceiver.bindListener(null);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		removeDialog();
		
		if (myTask != null) {
			myTask.cancel(true);
		}
		
		super.onDetach();
	}

	public void executeSmsRequestAction() {
		// The first dialog cannot be cancelled by the user; only a response closes it, through
		// removeDialog in the listener.
		progressDialog = ProgressDialog.show(activity, "",
				getString(R.string.recargaMulti_msg_dialogRequestSms), true, false,
				null);
		
		// loadComponents has to come before loadListeners, which attaches to the views it looks
		// up.
		loadComponents();
		loadListeners();
		
		//Request SMS for validation!!!
		RequestSmsHttpListener dialogHttpListener = new RequestSmsHttpListener(activity, mErrorHandlerClickListener, mCancelListener, false);
		AppHttpFacade appHttpFacade = new AppHttpFacade(dialogHttpListener, activity);
		appHttpFacade.requestSmsAuth(mUrl, mMsisdn);
	}

	/**
     * Methods that loads the interface counterparts 
     * (Eg Buttons, Texts, EditTexts) into variables.
	 */
	public void loadComponents() {
		mTextInfo = (TextView) mView.findViewById(R.id.fragSignInCode_textInfo);
		
		mEditCode = (EditText) mView.findViewById(R.id.fragSignInCode_editCode);
		mButtonConfirm = (Button) mView.findViewById(R.id.fragSignInCode_buttonConfirm);
		mTextResendCode = (TextView) mView.findViewById(R.id.fragSignInCode_textResendCode);
		
		// Filling the text with data from Msisdn
		mTextInfo.setText(Html.fromHtml(getString(R.string.recargaMulti_signInCode_textInfo, 
				UIFormatterUtils.getMsisdnFormatted(mMsisdn))));
	}
	
	/**
     * Methods that loads the interface counterparts 
     * (Eg Buttons, Listeners for Actions etc) into variables.
	 */
	public void loadListeners() {
		mButtonConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				executeAction();
			}
		});
		
		mTextResendCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				analyticsHelper.sendEventForLabelClickedButtonX("App_Recarga_CodigoAcesso", "Reenviar_SMS");
				executeActionResend();
				// Clearing the box also fires onTextChanged, which disables the confirm button in
				// production.
				mEditCode.setText("");
			}
		});
		
		mEditCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				// GO confirms only a valid code; returning false leaves the event unconsumed, so
				// default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					if (enableConfirmButton()) {
						executeAction();
					}
				}
				return false;
			}
		});
		
		mEditCode.addTextChangedListener(this);
		SmsReceiver.bindListener(this);
	}
	
	
	/**
	 * Realização of the Verification operation after "Confirm" button is pressed!!!
	 * Validação to the code of verification.
	 */
	public void executeAction() {

		// The token is Base64 of 'msisdn:code'; for msisdn M and code 123456 the stored value is
		// 'SMS ' followed by the encoding of 'M:123456'.
		String code = mMsisdn + ":" + mEditCode.getText();

		analyticsHelper.sendEventForLabelFilledFieldX("App_Recarga_CodigoAcesso", "Codigo_Acesso");
		analyticsHelper.sendEventForLabelClickedButtonX("App_Recarga_CodigoAcesso", "Validar_SMS");

		try {
			String encodedData = Base64.encodeBytes(code.getBytes(), Base64.ENCODE).trim();

			String authorizationToken = "SMS " + encodedData;

			// The code is not checked here: it is saved as the X-MIP-Authorization preference and
			// the activity finishes with RESULT_CODE_OK.
			PreferencesUtils.savePreference(activity, "X-MIP-Authorization", authorizationToken);
			activity.setResult(Constants.RESULT_CODE_OK);
			activity.finish();
		} catch (IOException e) {
			LogUtil.error(TAG, "Erro ao tentar fazer o encode dos dados para Base64!");
		}
	}
	
	/**
	 * Requests a new SMS with the access code.
	 */
	public void executeActionResend(){
		
		//Request SMS for validation again!!!
		RequestSmsHttpListener dialogHttpListener = new RequestSmsHttpListener(activity, mErrorHandlerClickListener, mCancelListener, true);    		
		// The true flag marks a resend, so a success shows the confirmation dialog.
		AppHttpFacade appHttpFacade = new AppHttpFacade(dialogHttpListener, activity);
		appHttpFacade.requestSmsAuth(mUrl, mMsisdn);

		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (myTask != null && !myTask.isCancelled()) {
					myTask.cancel(true);
				}
			}
		};
		// Unlike the first request, this dialog is cancelable, and cancelling stops myTask if
		// setTask has stored it.
		progressDialog = ProgressDialog.show(activity, "",getString(R.string.recargaMulti_msg_dialogRequestSms), true, true, cancelListener);
	}
	
	/**
	 * Reads the waiting time, in seconds, from the error Json.
	 * 
	 * @return Seconds extracted from the Json, or 1 if it can't be read
	 */
	public int getSeconds(String data){
		
		// Stays 1 when the JSON has no error object or cannot be parsed.
		int segundos = 1;
		try {
			LogUtil.debug(TAG, "data: " + data);
			JSONObject json = new JSONObject(data);
			
			ErrorBean error = new ErrorBean(json.getJSONObject("error"));
			// The code is divided by 1000: {"error":{"code":30000}} gives 30.
			segundos = (int)(error.code / 1000);
			
		} catch (JSONException e) {
		}
		
		return (segundos == 0 ? 0 : segundos);
	}
	
	/**
	 * Requests the SMS again when the error dialog button is clicked.
	 */
	ErrorHandlerClickListener mErrorHandlerClickListener = new ErrorHandlerClickListener() {
		@Override
		public void onButtonClick() {
			// The error dialog's button requests the SMS again as a resend.
			executeActionResend();
		}
	};
	
	/**
	 * Closes the screen when the error dialog is cancelled.
	 */
	DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling an error dialog closes the host activity.
			activity.finish(); 
		}
	};
	
	/**
	 * Handles the response of the SMS request.
	 */
	private class RequestSmsHttpListener extends DialogErrorHandler implements SimpleHttpResponseStatusListener {
		
		/**
		 * Set by the caller: true from executeActionResend, false from the first request.
		 */
		public boolean isResendSms;

		public RequestSmsHttpListener(Activity activity,
				ErrorHandlerClickListener errorHandlerClickListener,
				DialogInterface.OnCancelListener cancelListener,
				boolean isResendSms) {
			super(activity, errorHandlerClickListener, cancelListener);
			this.isResendSms = isResendSms;
		}
		
		public void onSuccess(Object data) {
			// Every successful SMS request, first or resend, is logged as a successful SMS login.
			AnswersHelper.logIn(AnswersHelper.LOGIN_METHOD_SMS,true);

			removeDialog();
			
			// The isAdded check keeps getString from running on a fragment that is no longer
			// attached.
			if (isResendSms && activity != null && SignInCodeFragment.this.isAdded()) {
				mAlertDialog = DialogUtil.showAlertDialog(activity,
						getString(R.string.recargaMulti_dialog_label_success),
						getString(R.string.recargaMulti_msg_dialogSuccessSmsResend,UIFormatterUtils.getMsisdnFormatted(mMsisdn)),
						getString(R.string.recargaMulti_button_correct),
						false,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								mAlertDialog.dismiss();
							}
						});
				DialogUtils.customizeDialog(activity, mAlertDialog);
			}
		}
		
		public void onGenericError(Object data) {
			// Every failed request is logged as a failed SMS login before the status is examined.
			AnswersHelper.logIn(AnswersHelper.LOGIN_METHOD_SMS,false);

			removeDialog();
			
			HttpData dataText = (HttpData) data;
			
			// A null response only closes the progress dialog; no error is shown.
			if(dataText != null) {
				// A 401 carries a wait time; the message gets the seconds with ' segundo' for 1 or
				// less, else ' segundos', so 30 gives '30 segundos'.
				if(dataText.statusCode == 401){
					String msgDialogErrorSmsResend = "";
					String plural = "";
					plural = (getSeconds(dataText.data) <= 1) ? " segundo" : " segundos"; 
					
					msgDialogErrorSmsResend = getString(R.string.recargaMulti_msg_dialogErrorSmsResend_401, getSeconds(dataText.data) + plural);
					
					AlertDialog alertDialog = DialogUtil.showAlertDialogWithButtonDismiss(activity,
							getString(R.string.recargaMulti_dialog_label_atention),
							msgDialogErrorSmsResend,
							getString(R.string.recargaMulti_button_correct));
					DialogUtils.customizeDialog(activity, alertDialog);
				} else {
					// DISPARA O TRATAMENTO DE ERRO
					super.onGenericError(data);
				}
			}
		}
		
		public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> task) {
			// Stores the running task so detach and the resend dialog's cancel can stop it.
			myTask = task;
		}
		
	}
	
	/**
	 * Validação of the field Recognition Code.
	 * 
	 * @return Boolean represents verdadeiro, if Field is filled out correctly!!!
	 */
	private boolean editCodeIsValid() {
		// Six or more characters count as valid, so longer codes pass too.
		return !TextUtils.isEmpty(mEditCode.getText()) && mEditCode.getText().toString().length() >= 6;
	}
	
	/**
     * Active the button!!!
	 * @return the activate confirmation button of Recognition!!!
	 */
	private boolean enableConfirmButton() {
		return editCodeIsValid();
	}
	
	public void onBackPressed() {
		// Only sends an analytics event.
		analyticsHelper.sendEventForLabelClickedButtonX("App_Recarga_CodigoAcesso", "Voltar");
	}

	public void removeDialog() {
		// Checks isShowing, so calling it from both the listener and lifecycle callbacks is
		// harmless.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	

	/**
	 * Validates that a message comes from 321 and contains one of the access code texts.
	 *
	 * @param senderAddress
	 * @param messageBody
	 * @return IF SMS IS VALIDATE
	 */
	private boolean validateSms(String senderAddress, String messageBody) {
		// The sender and one of the two known prefixes must both match; a message from any other
		// sender is ignored even if it contains the text.
		if (senderAddress.equals("321") &&
				(messageBody.contains("Recarga Vivo: Seu codigo de acesso e ") || messageBody.contains("Recarga Digital Vivo: Seu codigo e "))) {
			return true;
		}
		return false;
	}

	private String getCodeValidation(String messageBody) {
		// Both branches take the six characters right after the prefix (35 and 37 characters long).
		// A body shorter than the end index throws StringIndexOutOfBoundsException.
		String code = "";
		if (messageBody.contains("Recarga Digital Vivo: Seu codigo e ")) {
			code = messageBody.substring(35, 41);
		} else {
			code = messageBody.substring(37, 43);
		}

		return code;
	}

	@Override
	public void messageReceived(String tel, String message) {
		// Only a matching SMS fills the box; setting the text triggers onTextChanged, which
		// updates the confirm button, but confirming is still left to the user.
		if (validateSms(tel, message)) {
			mEditCode.setText(getCodeValidation(message));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// In production the button follows editCodeIsValid; in other builds it is always enabled,
		// so any code can be submitted.
		if (ConfigHelper.isProduction) {
			mButtonConfirm.setEnabled(enableConfirmButton());
		} else {
			mButtonConfirm.setEnabled(true);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
