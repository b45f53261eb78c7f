/*
 * Launches the contact picker and, from its result, collects the phone numbers of the chosen
 * contact through phoneQuery. A separate helper splits a phone string into ddd and msisdn parts.
 */
package br.com.bellalio.android.framework.contacts;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsUtil {
	
	public static void showPickContacts(Activity activity) {
		Intent contactPickerIntent = new Intent(
				Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		// Request code 200 is what the activity's onActivityResult receives for this pick.
		activity.startActivityForResult(contactPickerIntent, 200);
	}

	public static List<String> pickContactMsisdns(Activity activity, Intent data) {
		
		List<String> msisdns = new ArrayList<String>();
		if (activity != null && data != null) {
			
			Uri result = data.getData();
			
			Cursor cursor = activity.managedQuery(result, null, null, null, null);
			activity.startManagingCursor(cursor);
			
			try {
				
				int idx;
				String id, value;
				while (cursor.moveToNext()) {
					
					idx = cursor.getColumnIndex(ContactsContract.Contacts._ID);
					id = cursor.getString(idx);
					
					// keeps only the numbers of the last contact that has any
					JSONArray phones = phoneQuery(activity, id);
					if (phones != null && phones.length() > 0) {
						msisdns  = new ArrayList<String>(phones.length());
						for (int i = 0; i < phones.length(); i++) {
							value = phones.getJSONObject(i).getString("value");
							msisdns.add(value);
						}
					}
				}
				
			} catch (Exception e) {
				// Any failure is logged, and whatever list has been built so far is returned.
				Log.e("", e.getMessage(), e);
			}
		}
		return msisdns;
	}
	
	/**
	 * Returns null when the contact has no phone rows; otherwise returns one {"value": number}
	 * object per row, read from Phone.DATA. The cursor is closed in every case.
	 */
	private static JSONArray phoneQuery(Activity activity, String contactId) {
		
		ContentResolver contentResolver = activity.getContentResolver();
		Cursor cursor = contentResolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				null, 
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", 
				new String[] {contactId},
				null);
		
		JSONArray wrappedPhones = null;
		if (cursor.getCount() > 0) {
			wrappedPhones = new JSONArray();
		}

		try {
			while (cursor.moveToNext()) {
				
				JSONObject phone = new JSONObject();
				phone.put("value", cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA)));
				wrappedPhones.put(phone);
			}
			
		} catch (JSONException e) {
			Log.e("", e.getMessage(), e);
		} finally {
			cursor.close();
		}
		return wrappedPhones;
	}
	
	/**
	 * Removes parentheses, hyphens and spaces, then splits by length. Exactly 8 characters gives
	 * an empty ddd. Ten or more gives the last 8 as msisdn and the 2 before them as ddd. Fewer
	 * than 8 keeps everything as msisdn. A length of 9 or a null input gives null fields. Example:
	 * "21 8959-4546" becomes "2189594546", giving ddd "21" and msisdn "89594546".
	 */
	public static Msisdn getFormattedMsisdn(String phoneNumber) {
		
		if (phoneNumber == null) {
			return new Msisdn();
		}

		String ddd = "";
		String msisdn = "";
		String number = phoneNumber.trim()
									.replaceAll("\\(", "")
									.replaceAll("\\)", "")
									.replaceAll("\\-", "")
									.replaceAll(" ", "");
		
		if (number.length() == 8) {
			ddd 	= "";	
			msisdn	= number;
			return new Msisdn(ddd, msisdn);
		} else if(number.length() >= 10) {
			// Only the last 10 characters count, so "0552189594546" (13 characters) still gives
			// ddd "21".
			ddd 	= number.substring(number.length() - 10, number.length() - 8);
			msisdn	= number.substring(number.length() - 8, number.length());
			return new Msisdn(ddd, msisdn);
		} else if(number.length() < 8) {
			ddd 	= "";	
			msisdn	= number.substring(0, number.length());
			return new Msisdn(ddd, msisdn);
		}
		return new Msisdn();
	}
	
	public static void main(String[] args) {
		String phoneNumber = "21 8959-4546";
		Msisdn msisdn = getFormattedMsisdn(phoneNumber);
		System.out.println("DDD: " + msisdn.ddd);
		System.out.println("NUMBER: " + msisdn.msisdn);
	}
	
	/**
	 * Maps codes 0, 1, 2 and 4 to labels; any other code becomes "other".
	 */
	private static String getContactType(int type) {
		String result ;
		
		switch (type) {
			case 0:
				result = "custom";
				break;
				
			case 1:
				result = "home";
				break;
				
			case 4:
				result = "mobile";
				break;
				
			case 2:
				result = "work";
				break;
	
			default:
				result = "other";
				break;
		}
		
		return result;
	}
}
