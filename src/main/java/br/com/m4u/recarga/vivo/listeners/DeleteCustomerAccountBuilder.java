/*
 * A fluent builder that collects the activity, fragment and error listener for a
 * DeleteCustomerAccount. If asked, it shows a blocking progress dialog before creating the
 * handler. Each add method returns the builder so calls can be chained.
 */
package br.com.m4u.recarga.vivo.listeners;

import android.app.Activity;
import android.app.ProgressDialog;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.error.ErrorHandlerClickListener;
import br.com.m4u.recarga.vivo.fragment.api.BaseFragment;

public class DeleteCustomerAccountBuilder {

	private BaseFragment fragment;
	private Activity activity;
	private ErrorHandlerClickListener listener;
	/**
	 * Defaults to false, so no dialog is shown unless useProgressDialog(true) is called. Passing
	 * null makes the unboxing in Build throw.
	 */
	private Boolean useDialog = false;

	public DeleteCustomerAccountBuilder addFragment(BaseFragment fragment) {
		this.fragment = fragment;
		return this;
	}

	public DeleteCustomerAccountBuilder addActivity(Activity activity) {
		this.activity = activity;
		return this;
	}

	public DeleteCustomerAccountBuilder addListener(ErrorHandlerClickListener listener) {
		this.listener = listener;
		return this;
	}

	public DeleteCustomerAccountBuilder useProgressDialog(Boolean useDialog){
		this.useDialog = useDialog;
		return this;
	}

	public DeleteCustomerAccount Build() {
		ProgressDialog dialog = null;

		if (useDialog) {
			// The dialog is shown at build time, with indeterminate true and cancelable false.
			// Because of that, addActivity must be called before Build.
			dialog = ProgressDialog.show(activity,
					"",
					activity.getResources().getString(R.string.recargaMulti_registerAccount_dialogDeleteCustomerInfo),
					true, false, null);
		}

		return new DeleteCustomerAccount(activity, fragment, dialog, listener);
	}


}
