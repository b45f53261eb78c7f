/*
 * Account authenticator whose only working path is adding an account: addAccount returns an intent
 * that opens the authentication activity. The other callbacks log their name and then return null,
 * return a fixed bundle or throw. getAuthToken only checks the requested token type against a
 * string resource and returns no token.
 */
package br.com.m4u.recarga.vivo.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.AuthenticationManagerActivity;

class Authenticator extends AbstractAccountAuthenticator {

	private static final String TAG = "Authenticator";
	/**
	 * Used to build the activity intent and to read the expected token type resource.
	 */
	private final Context mContext;

	public Authenticator(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse accountAuthenticatorResponse, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
		Log.v("Authenticator", "addAccount()");

		final Intent intent = new Intent(mContext, AuthenticationManagerActivity.class);
		// The response object travels in the intent so the activity can deliver its result back to
		// the AccountManager caller.
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, accountAuthenticatorResponse);
		Bundle b = new Bundle();
		// A bundle holding KEY_INTENT tells AccountManager to launch that activity rather than
		// treat the bundle as a finished result.
		b.putParcelable(AccountManager.KEY_INTENT, intent);
		return b;
	}

	@Override
	public Bundle confirmCredentials(
			AccountAuthenticatorResponse accountAuthenticatorResponse,
			Account account, Bundle options) {
		Log.v("Authenticator", "confirmCredentials()");
		return null;
	}

	@Override
	public Bundle editProperties(
			AccountAuthenticatorResponse accountAuthenticatorResponse, String accountType) {
		Log.v("Authenticator", "editProperties()");
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle getAuthToken(
			AccountAuthenticatorResponse accountAuthenticatorResponse,
			Account account, String authTokenType, Bundle options)
			throws NetworkErrorException {
		Log.v("Authenticator", "getAuthToken()");

		// A null authTokenType throws NullPointerException here; a different type yields a bundle
		// holding only an error message, and the matching type yields an empty bundle.
		if (!authTokenType.equals(mContext.getString(R.string.recargaMulti_conf_AUTHTOKEN_TYPE))) {
			Bundle result = new Bundle();
			result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
			return result;
		}

		return new Bundle();
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		Log.v("Authenticator", "getAuthTokenLabel()");
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String[] features) {
		Log.v("Authenticator", "hasFeatures()");
		final Bundle result = new Bundle();
		// Reports false for any requested features.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}

	@Override
	public Bundle updateCredentials(
			AccountAuthenticatorResponse accountAuthenticatorResponse,
			Account account, String authTokenType, Bundle options) {
		Log.v("Authenticator", "updateCredentials()");
		return null;
	}

}
