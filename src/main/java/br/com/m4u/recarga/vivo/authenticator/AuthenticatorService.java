/*
 * Each bind creates an Authenticator for this service and returns its binder to the account
 * framework.
 */
package br.com.m4u.recarga.vivo.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the account Authenticator.
 */
public class AuthenticatorService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new Authenticator(this).getIBinder();
	}
}
