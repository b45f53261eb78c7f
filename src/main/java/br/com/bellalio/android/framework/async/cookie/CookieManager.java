/*
 * Static helpers that read or clear the cookies held by a NewPersistentCookieStore built from the
 * given Context. Each call constructs a fresh store and wraps it in an anonymous CookieStore. The
 * wrapper's clear, clearExpired and getCookies delegate to that store, and its addCookie does
 * nothing. The helper then calls the wrapper, and no state is kept between calls.
 */
package br.com.bellalio.android.framework.async.cookie;

import android.content.Context;

import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.cache.cookie.NewPersistentCookieStore;

public class CookieManager {

	/**
	 * Remove os cookies armazenados pela aplicacao em disco.
	 * 
	 * @param contextApp
	 */
	public static void clearCookies(final Context contextApp) {
		final CookieStore realCookieStore = new NewPersistentCookieStore(contextApp);
		CookieStore cookieStore = new CookieStore() {

			public void clear() {
				realCookieStore.clear();
			}

			public boolean clearExpired(Date date) {
				return realCookieStore.clearExpired(date);
			}

			public void addCookie(Cookie cookie) {

			}

			public List<Cookie> getCookies() {
				return realCookieStore.getCookies();
			}
		};

		cookieStore.clear();
		// Runs after clear and passes the current time as the expiry cut-off.
		cookieStore.clearExpired(new Date());
	}

	/**
	 * Retorna a lista de cookies armazenados em disco.
	 * 
	 * @param contextApp
	 */
	public static List<Cookie> getCookies(final Context contextApp) {
		final CookieStore realCookieStore = new NewPersistentCookieStore(contextApp);
		CookieStore cookieStore = new CookieStore() {

			public void clear() {
				realCookieStore.clear();
			}

			public boolean clearExpired(Date date) {
				return realCookieStore.clearExpired(date);
			}

			public void addCookie(Cookie cookie) {

			}

			public List<Cookie> getCookies() {
				return realCookieStore.getCookies();
			}
		};

		return cookieStore.getCookies();
	}

	/**
	 * Permite limpar apenas do dominio informado.
	 * 
	 * @param contextApp
	 * @param domain
	 */
	public static void clearCookies(final Context contextApp, final String domain) {
		// Typed as NewPersistentCookieStore rather than CookieStore because the wrapper's clear
		// needs the overload that takes a domain.
		final NewPersistentCookieStore realCookieStore = new NewPersistentCookieStore(contextApp);
		CookieStore cookieStore = new CookieStore() {

			public void clear() {
				// The domain is captured from the method parameter, which is why that parameter is
				// declared final, so only this domain's entries are passed to the store's clear.
				realCookieStore.clear(domain);
			}

			public boolean clearExpired(Date date) {
				return realCookieStore.clearExpired(date);
			}

			public void addCookie(Cookie cookie) {

			}

			public List<Cookie> getCookies() {
				return realCookieStore.getCookies();
			}
		};

		cookieStore.clear();
		cookieStore.clearExpired(new Date());
	}

}
