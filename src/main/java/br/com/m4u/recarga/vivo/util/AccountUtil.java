/*
 * Stores and reads this app's auth token and phone number as user data on one Android account of
 * the app's configured type. createAccount makes that account on first use and logout removes it.
 * Every reader takes the first account of that type, so getMsisdn and getUserToken return null
 * until createAccount has run. Two further helpers return the first account name of other account
 * types.
 */
package br.com.m4u.recarga.vivo.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import br.com.m4u.recarga.vivo.R;
import br.com.bellalio.android.framework.util.PreferencesUtils;
import br.com.bellalio.android.framework.util.LogUtil;

public class AccountUtil {
	
	private static final String TAG = "AccountUtil";
	
	/**
	 * Reuses the first existing account instead of replacing it. For example, with an account
	 * named 11999990000 already present, createAccount(ctx, tok, 21988887777) keeps the old name
	 * but stores 21988887777 as user data.
	 */
	public static void createAccount(Context context, String authtoken, String msisdn) throws SecurityException {
		AccountManager accountManager = AccountManager.get(context);
		
		Account[] array = accountManager.getAccountsByType(context.getString(R.string.recargaMulti_conf_ACCOUNT_TYPE));
		Account account = null;
		if(array.length > 0){
			account = array[0];
		}
		// caso não exista uma account cadastrada será criada uma nova account
    	if(account == null){
    		// A new account is named after the msisdn when one is given, and otherwise gets the
    		// configured default name.
    		if(msisdn != null && msisdn.length() > 0){
    			account = new Account(msisdn, context.getString(R.string.recargaMulti_conf_ACCOUNT_TYPE));
    		}else{
    			account = new Account(context.getString(R.string.recargaMulti_conf_ACCOUNT_NAME), context.getString(R.string.recargaMulti_conf_ACCOUNT_TYPE));
    		}
    		accountManager.addAccountExplicitly(account, null, null);
		}
    	
		// A null or empty value leaves any stored token or number unchanged rather than clearing
		// it.
		if(authtoken != null && authtoken.length() > 0){
			accountManager.setUserData(account, context.getString(R.string.recargaMulti_conf_AUTHTOKEN_TYPE), authtoken);
		}
		    	
		if(msisdn != null && msisdn.length() > 0){
			accountManager.setUserData(account, context.getString(R.string.recargaMulti_conf_ACCOUNT_MSISDN), msisdn);
		}
		
	}
	
	public static String getMsisdn(Context context) throws SecurityException{
		
		LogUtil.setContext(context);
		
		AccountManager accountManager = AccountManager.get(context);
		Account account = null;
		
		Account[] array = accountManager.getAccountsByType(context.getString(R.string.recargaMulti_conf_ACCOUNT_TYPE));
		if(array.length > 0){
			account = array[0];
			LogUtil.debug(TAG, "account recuperada - nome: "+account.name+",  type:"+account.type);
		}
		
		// The result is null when no msisdn was ever stored on the account.
		if(account != null){
			LogUtil.debug(TAG, "account recuperada - msisdn: " + accountManager.getUserData(account, context.getString(R.string.recargaMulti_conf_ACCOUNT_MSISDN)));
			return accountManager.getUserData(account, context.getString(R.string.recargaMulti_conf_ACCOUNT_MSISDN)); 
		}
		
		return null;
	}

	/**
	 * A null number passes through unformatted. For example, 5511987654321 loses its leading 55
	 * and becomes (11) 98765-4321.
	 */
	public static String getMsisdnFormatted(Context context){
		return UIFormatterUtils.getMsisdnFormatted(getMsisdn(context));
	}
	
	public static String getUserToken(Context context) throws SecurityException {
		
		LogUtil.setContext(context);
		
		AccountManager accountManager = AccountManager.get(context);
		Account account = null;
		
		Account[] array = accountManager.getAccountsByType(context.getString(R.string.recargaMulti_conf_ACCOUNT_TYPE));
		if(array.length > 0){
			account = array[0];
			LogUtil.debug(TAG, "account recuperada - nome: "+account.name+",  type:"+account.type);
		}
		
		if(account != null){
			return accountManager.getUserData(account, context.getString(R.string.recargaMulti_conf_AUTHTOKEN_TYPE)); 
		}

		return null;
	}
	
	/**
	 * Removes the stored authorization preference, then blanks the token and number before
	 * requesting removal. Readers that still find the account while the asynchronous removeAccount
	 * is pending therefore get empty strings instead of the old values.
	 */
	public static void logout(Context context) throws SecurityException {
		// limpa o token da chave MIP
		PreferencesUtils.removePreference(context, "X-MIP-Authorization");
		
		AccountManager accountManager = AccountManager.get(context);
		Account[]  array = accountManager.getAccountsByType(context.getString(R.string.recargaMulti_conf_ACCOUNT_TYPE));
		for (Account account : array) {
			accountManager.setUserData(account, context.getString(R.string.recargaMulti_conf_AUTHTOKEN_TYPE), "");
			accountManager.setUserData(account, context.getString(R.string.recargaMulti_conf_ACCOUNT_MSISDN), "");
			accountManager.removeAccount(account, null, null);
		}
	}
	
	/**
	 * Returns the name of the first account of this type, or null when there is none.
	 * getEmailFromAccount does the same lookup for Google accounts.
	 */
	public static String getWhatappAccount(Context context) throws SecurityException {
		AccountManager accountManager = AccountManager.get(context);
		Account[]  array = accountManager.getAccountsByType("com.whatsapp");
		
		if(array.length > 0){
			Account account = array[0];
			return account.name;
		}
		
		return null;
	}
	
	public static String getEmailFromAccount(Context context) throws SecurityException {
		AccountManager accountManager = AccountManager.get(context);
		Account[]  array = accountManager.getAccountsByType("com.google");
		
		if(array.length > 0){
			Account account = array[0];
			return account.name;
		}
		
		return null;
	}
}
