/*
 * Keeps HTTP client cookies in a private SharedPreferences file so they outlive the process.
 * addCookie turns each cookie into a JSON string stored under a name|domain|path key, and
 * getCookies rebuilds BasicClientCookie objects from every stored entry. clearExpired and
 * clear(domain) both read through getCookies and remove the matching keys in one editor batch.
 * They therefore rely on keyOf giving a rebuilt cookie the same key as the cookie first added.
 * Writes use apply, so later reads see them at once while the disk write happens in the
 * background.
 */
package org.apache.http.impl.client.cache.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CookieStore gravado em SharedPreferences: um item por cookie (chave nome|dominio|path, valor em
 * JSON), entao os cookies sobrevivem ao reinicio do app e sao vistos por todas as instancias.
 */
public class NewPersistentCookieStore implements CookieStore {

	private static final String PREFS_NAME = "NewPersistentCookieStore";

	private final SharedPreferences mPrefs;

	public NewPersistentCookieStore(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Replaces a cookie with the same name, domain and path; an expired cookie only removes it.
	 */
	@Override
	public void addCookie(Cookie cookie) {
		// Name, domain and path form the identity, so a later cookie with the same three replaces
		// the earlier one. A null domain or path becomes the text null in the key, e.g.
		// sid|null|/.
		String key = keyOf(cookie);
		if (cookie.isExpired(new Date())) {
			mPrefs.edit().remove(key).apply();
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("name", cookie.getName());
			json.put("value", cookie.getValue());
			json.put("domain", cookie.getDomain());
			json.put("path", cookie.getPath());
			// A cookie with no expiry date leaves the field out, so getCookies restores it with
			// none.
			if (cookie.getExpiryDate() != null) {
				json.put("expiry", cookie.getExpiryDate().getTime());
			}
			json.put("secure", cookie.isSecure());
			json.put("version", cookie.getVersion());
			mPrefs.edit().putString(key, json.toString()).apply();
		} catch (JSONException e) {
			// Rethrown unchecked because CookieStore.addCookie declares no checked exception.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public List<Cookie> getCookies() {
		List<Cookie> cookies = new ArrayList<Cookie>();
		// Every value in the preferences file is read as one cookie's JSON string. The list
		// follows the map's order, not the order of addition.
		for (Object value : mPrefs.getAll().values()) {
			try {
				JSONObject json = new JSONObject((String) value);
				// Only name is required: a missing name throws, and the entry is skipped. A
				// missing value, domain or path becomes null.
				BasicClientCookie cookie = new BasicClientCookie(json.getString("name"), json.optString("value", null));
				cookie.setDomain(json.optString("domain", null));
				cookie.setPath(json.optString("path", null));
				if (json.has("expiry")) {
					cookie.setExpiryDate(new Date(json.getLong("expiry")));
				}
				// optBoolean and optInt give false and 0 when the field is missing. Cookies that
				// expired after being stored are still returned here; clearExpired is what drops
				// them.
				cookie.setSecure(json.optBoolean("secure"));
				cookie.setVersion(json.optInt("version"));
				cookies.add(cookie);
			} catch (JSONException e) {
				// An unreadable entry is skipped.
			}
		}
		return cookies;
	}

	@Override
	public boolean clearExpired(Date date) {
		boolean removed = false;
		SharedPreferences.Editor editor = mPrefs.edit();
		// Works from the rebuilt cookies so it can test each one's expiry and recompute its key.
		// All removals share one editor and one apply.
		for (Cookie cookie : getCookies()) {
			if (cookie.isExpired(date)) {
				editor.remove(keyOf(cookie));
				removed = true;
			}
		}
		editor.apply();
		// True when at least one entry went, e.g. a cookie whose expiry lies before the given
		// date.
		return removed;
	}

	@Override
	public void clear() {
		mPrefs.edit().clear().apply();
	}

	/**
	 * Removes only the cookies of the given domain (a leading dot and case are ignored).
	 */
	public void clear(String domain) {
		SharedPreferences.Editor editor = mPrefs.edit();
		for (Cookie cookie : getCookies()) {
			// Both sides lose one leading dot and are compared ignoring case, so a cookie for
			// .Example.com matches example.com. Cookies with no domain are never removed here.
			if (cookie.getDomain() != null && stripDot(cookie.getDomain()).equalsIgnoreCase(stripDot(domain))) {
				editor.remove(keyOf(cookie));
			}
		}
		editor.apply();
	}

	private static String keyOf(Cookie cookie) {
		return cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
	}

	private static String stripDot(String domain) {
		// Only a single leading dot is removed, so ..example.com keeps one.
		return domain.startsWith(".") ? domain.substring(1) : domain;
	}
}
