/*
 * Handles the reply to a delete-account request. On success it dismisses the optional progress
 * dialog and asks the fragment to log the account out. On a generic error it dismisses the dialog,
 * writes a Crashlytics breadcrumb and then falls back to the inherited dialog error handling. The
 * progress dialog may be null; closeDialog allows for that.
 */
package br.com.m4u.recarga.vivo.listeners;

import android.app.Activity;
import android.app.ProgressDialog;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.error.DialogErrorHandler;
import br.com.m4u.recarga.vivo.error.ErrorHandlerClickListener;
import br.com.m4u.recarga.vivo.fragment.api.BaseFragment;
import br.com.m4u.recarga.vivo.util.AccountUtil;
import br.com.bellalio.android.framework.async.http.SimpleHttpResponseStatusListener;
import br.com.bellalio.android.framework.http.HttpData;

import com.crashlytics.android.Crashlytics;

public class DeleteCustomerAccount extends DialogErrorHandler implements SimpleHttpResponseStatusListener {

	private BaseFragment fragment;
	private ProgressDialog progressDialog;


    public DeleteCustomerAccount(Activity activity,  BaseFragment fragment, ProgressDialog progressDialog, ErrorHandlerClickListener listener) {
        super(activity, listener);
		this.fragment = fragment;
		this.progressDialog = progressDialog;
    }

	@Override
	public void onSuccess(Object response) {
		closeDialog();
		HttpData data = (HttpData) response;

		// A null response still closes the dialog but does not log the account out.
		if (data != null) {
			fragment.logoutAccount();
		}
	}

	@Override
	public void onGenericError(Object response) {
		closeDialog();
		registerLog();
		// The parent handling runs last, after the dialog is dismissed and the breadcrumb is
		// written.
		super.onGenericError(response);
	}

	private void closeDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}


    /* Registers a log for crashlytics if the register finish with generic error. */
    private void registerLog() {

    	try {
            // If building this message throws, for example while reading the phone number, the
            // catch writes a fixed error message instead. The error path still reaches the parent
            // handler.
            Crashlytics.log(getActivity().getString(R.string.Crashlytics_Log_toInstanceDeleteAccountAction) + AccountUtil.getMsisdn(getActivity()));
        }catch (Exception e) {
            Crashlytics.log(getActivity().getString(R.string.Crashlytics_Log_toInstanceDeleteAccountError));
        }
    }
}
