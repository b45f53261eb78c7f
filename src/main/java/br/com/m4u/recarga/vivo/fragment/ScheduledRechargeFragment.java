/*
 * Shows one scheduled recharge passed in the arguments (phone, card, period, date interval and
 * value) plus an optional balance block, and lets the user change or remove it. Change builds a
 * new bean and opens NewScheduleRechargeByPeriodActivity; remove asks for confirmation, sends
 * removeScheduleRecharge through AppHttpFacade and shows a cancelable progress dialog. The inner
 * listener receives the running task and closes the dialog. On success it returns the bean to the
 * activity with SCHEDULED_RECHARGE_TO_BE_EXCLUDED and finishes it; errors go to
 * DialogErrorHandler, whose button retries the removal. The progress dialog is also closed on
 * destroy and detach.
 */
package br.com.m4u.recarga.vivo.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.NewScheduleRechargeByPeriodActivity;
import br.com.m4u.recarga.vivo.bean.CreditCardBean;
import br.com.m4u.recarga.vivo.bean.RechargeBean;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.error.DialogErrorHandler;
import br.com.m4u.recarga.vivo.error.ErrorHandlerClickListener;
import br.com.m4u.recarga.vivo.fragment.api.BaseFragment;
import br.com.m4u.recarga.vivo.helper.RechargeHelper;
import br.com.m4u.recarga.vivo.http.AppHttpFacade;
import br.com.m4u.recarga.vivo.util.DialogUtils;
import br.com.m4u.recarga.vivo.util.UIFormatterUtils;
import br.com.bellalio.android.framework.async.http.SimpleHttpResponseStatusListener;
import br.com.bellalio.android.framework.http.HttpData;

import org.apache.http.client.methods.HttpRequestBase;

public class ScheduledRechargeFragment extends BaseFragment {

	private static final String TAG = "ScheduleRechargeFragment";
	
	private ProgressDialog progressDialog;
	private View mView;
	
	private Button mBtnChangeRecharge, mBtnExcludeRecharge;

	private TextView mTextMsisdn;
	private TextView mTextTypeMsisdn;
	private TextView mTextCardLabel, mTextPeriodRecharge, mTextValueRecharge, mTextDateInterval;
	
	/**
	 * Recharge read from the arguments in onCreate; it feeds the labels, the change flow and the
	 * removal request, and is sent back to the activity after a successful removal.
	 */
	private RechargeBean mRechargeBean;


	/**
	 * Retry hook for the error dialog: its button sends the removal request again, with a new
	 * listener and facade.
	 */
	ErrorHandlerClickListener mErrorHandlerClickListener = new ErrorHandlerClickListener() {
		@Override
		public void onButtonClick() {
			executeActionToExcludeRecharge();
		}
	};

	/**
	 * Running removal request, handed over by the listener's setTask so the progress dialog's
	 * cancel listener can stop it.
	 */
	private AsyncTask<HttpRequestBase, Void, HttpData> myTask;

	public static ScheduledRechargeFragment newInstance(Bundle bundle) {
		ScheduledRechargeFragment scheduledRechargeFragment = new ScheduledRechargeFragment();
		scheduledRechargeFragment.setArguments(bundle);
		return scheduledRechargeFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without RECHARGE_BEAN in the arguments mRechargeBean stays null, and onCreateView throws
		// when it reads its fields.
		if (getArguments() != null && getArguments().containsKey(Constants.RECHARGE_BEAN)) {
			mRechargeBean = (RechargeBean) getArguments().getSerializable(Constants.RECHARGE_BEAN);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// loadComponents must run right after inflating, because it looks up the views that the
		// lines below fill in.
		mView = inflater.inflate(R.layout.fragment_schedule_recharge, container, false);

		loadComponents();

		updateTextCardLabel(mRechargeBean.customer.creditCard);
		mTextMsisdn.setText(UIFormatterUtils.getMsisdnFormatted(mRechargeBean.msisdn));
		mTextPeriodRecharge.setText(mRechargeBean.period);
		mTextDateInterval.setText(mRechargeBean.dateInterval);
		mTextValueRecharge.setText(UIFormatterUtils.formatCurrency(mRechargeBean.value, "R$", "#,##0.00"));

		return mView;
	}

	// The card's name and the numbers of the card
	private void updateTextCardLabel(CreditCardBean cardBean) {
		mTextCardLabel.setText(cardBean.getFlagName() + " - " + cardBean.lastNumbers);
	}


	/**
	 * Method that retrieves the components for further use in the application.
	 */
	private void loadComponents() {
		//Load and interacts with the component Balance and Validity!!!
		if (mBalanceBean != null) {

			//Load the components Balance and Validity from the layout
			RelativeLayout linearLayoutSucess 	= (RelativeLayout) mView.findViewById(R.id.balance_container_success);
			RelativeLayout linearLayoutError 	= (RelativeLayout) mView.findViewById(R.id.balance_container_error);
			TextView balanceValue 				= (TextView)mView.findViewById(R.id.top_id_balance_value);
			TextView textLabelBalanceValidity 	= (TextView)mView.findViewById(R.id.top_label_balance_validity_id);
			TextView balanceValidate 			= (TextView)mView.findViewById(R.id.top_id_balance_validate);

			// A null or empty balance value shows the error container and hides the success one;
			// any other value does the reverse and writes the text.
			if(mBalanceBean.getValue() == null || mBalanceBean.getValue().isEmpty()) {

				if(linearLayoutSucess!=null) linearLayoutSucess.setVisibility(View.GONE);
				if(linearLayoutError!=null) linearLayoutError.setVisibility(View.VISIBLE);
				
			} else {

				if(linearLayoutSucess!=null) linearLayoutSucess.setVisibility(View.VISIBLE);
				if(linearLayoutError!=null) linearLayoutError.setVisibility(View.GONE);
				mBalanceBean.setValue(mBalanceBean.getValue());

				if(balanceValue!=null) balanceValue.setText(mBalanceBean.getValue());
			}

			// Validity is written only when present; otherwise the view keeps whatever text the
			// layout gives it.
			if (mBalanceBean.getValidity() != null && !mBalanceBean.getValidity().isEmpty()) {
				//Set Value to model
				mBalanceBean.setValidity(mBalanceBean.getValidity());

				if(balanceValidate!=null) balanceValidate.setText(mBalanceBean.getValidity());

			}
		}
		
		// From this screen
		mTextMsisdn	= (TextView) mView.findViewById(R.id.txt_msisdn);
		mTextTypeMsisdn	= (TextView) mView.findViewById(R.id.txt_type_msisdn);
		mTextCardLabel = (TextView) mView.findViewById(R.id.txtCardLabel);
		mTextValueRecharge = (TextView) mView.findViewById(R.id.fragConfirmRecharge_valueRechargeInfo);
		mTextPeriodRecharge = (TextView) mView.findViewById(R.id.fragConfirmRecharge_periodRecharge);
		mTextDateInterval = (TextView) mView.findViewById(R.id.fragConfirmRecharge_dateInterval);

		mBtnChangeRecharge = (Button) mView.findViewById(R.id.btnChangeRecharge);
		mBtnExcludeRecharge = (Button) mView.findViewById(R.id.btnCancelRecharge);
		
		//btnChangeRecharge
		if( (mHomeBean == null) || (mHomeBean.customer.allowsScheduleRecharge == false) ) {
			mBtnChangeRecharge.setEnabled(false);
		} else {
			mBtnChangeRecharge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The change flow always starts from the first card in creditCardList, so an
					// empty list throws IndexOutOfBoundsException here.
					RechargeBean rechargeBean = RechargeHelper.initChangeSheduledRechargeBean(activity, 0, mRechargeBean, mHomeBean.customer.creditCardList.get(0));
					// The request code travels inside the bean, because startActivity delivers no
					// result back to this fragment.
					rechargeBean.requestCode = Constants.REQUEST_CODE_CHANGE_RECHARGE;
					Intent nsrbpActivity = new Intent(activity, NewScheduleRechargeByPeriodActivity.class);
					nsrbpActivity.putExtra(Constants.RECHARGE_BEAN, rechargeBean);
					startActivity(nsrbpActivity);
				}
			});
		}
		//btnCancelRecharge
		mBtnExcludeRecharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Removal starts only from the yes button of this confirmation dialog.
				DialogUtils.showAlertDialogWithTwoButtons(activity,
						activity.getString(R.string.schedule_recharge_title_dialog_to_exclude),
						activity.getString(R.string.schedule_recharge_message_dialog_to_exclude),
						activity.getString(R.string.recargaMulti_button_yes),
						activity.getString(R.string.recargaMulti_button_no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								executeActionToExcludeRecharge();
							}
						});
			}
		});
	}

	private void executeActionToExcludeRecharge() {
		// The listener is both the response callback and the error dialog; its retry button calls
		// back into this method.
		ExcludeScheduleRechargeHttpListener dialogErrorHandler = new ExcludeScheduleRechargeHttpListener(activity, mErrorHandlerClickListener);
		AppHttpFacade appHttpFacade = new AppHttpFacade(dialogErrorHandler, activity);
		appHttpFacade.removeScheduleRecharge(mRechargeBean);

		// The dialog is shown after the request starts; it is cancelable, and cancelling stops
		// myTask if setTask has already stored it.
		progressDialog = ProgressDialog.show(activity, "", getString(R.string.recargaMulti_scheduleRecharge_removing), true, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (myTask != null && !myTask.isCancelled()) {
							myTask.cancel(true);
						}
					}
				});
	}

	/**
	 * Handles the response of the request that removes the scheduled recharge.
	 */
	private class ExcludeScheduleRechargeHttpListener extends DialogErrorHandler implements SimpleHttpResponseStatusListener {

		public ExcludeScheduleRechargeHttpListener(Activity activity, ErrorHandlerClickListener errorHandlerClickListener) {
			super(activity, errorHandlerClickListener);
		}

		@Override
		public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> task) {
			// Stores the running task, which the progress dialog's cancel listener needs.
			myTask = task;
		}

		@Override
		public void onSuccess(Object data){
			progressDialog.dismiss();

			// The removed bean goes back with the result code so the calling screen receives which
			// recharge was removed.
			Intent resultIntent = new Intent();
			resultIntent.putExtra(Constants.RECHARGE_BEAN, mRechargeBean);
			activity.setResult(Constants.SCHEDULED_RECHARGE_TO_BE_EXCLUDED, resultIntent);
			activity.finish();
		}

		@Override
		public void onGenericError(Object object) {
			// The progress dialog is closed before the superclass handles the error, whose button
			// retries through mErrorHandlerClickListener.
			progressDialog.dismiss();
			super.onGenericError(object);
		}
	}

	@Override
	public void onDestroy() {
		// Both onDestroy and onDetach close the dialog, since a dialog still showing when its
		// activity goes away leaks its window.
		removeDialog();
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		removeDialog();
		super.onDetach();
	}

	public void removeDialog() {
		// The isShowing check makes repeated calls harmless, as when onDestroy and onDetach both
		// run.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
