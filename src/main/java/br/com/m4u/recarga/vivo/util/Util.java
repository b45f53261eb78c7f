/*
 * Static helpers used across the app's screens: they style text views with cached asset fonts,
 * read auth headers from HTTP responses, validate input, read a picked contact, split Brazilian
 * phone numbers into CSP, area code and local part, and do month and day arithmetic. The only
 * shared state is the public font cache, which setTypeface fills and reads. getCurrentMonth
 * formats now as "MM/yyyy" and re-parses it through convertToDate. diffInMonth builds on getYear
 * and getMonth. parsePhoneNumber calls isNumeric to reject input that is still not digits after
 * punctuation is stripped.
 */
package br.com.m4u.recarga.vivo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.bean.ContactBean;
import br.com.m4u.recarga.vivo.bean.PhoneBean;
import br.com.bellalio.android.framework.http.HttpData;
import br.com.bellalio.android.framework.util.PreferencesUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("Recycle")
public class Util {
	
	/**
	 * Keyed by the asset path read from the fontAsset attribute; entries are never removed, so a
	 * font loaded once is reused by later views that name the same path.
	 */
	public static Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();
	 

    public static void setTypeface(AttributeSet attrs, TextView parent) {

        Context context = parent.getContext();
        
        // The TypedArray is recycled right after the font name string is copied out, so nothing
        // reads it after recycle.
        TypedArray varr = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        
        String fontName = varr.getString(R.styleable.CustomTextView_fontAsset);
        varr.recycle();
        
        if(typefaceCache.containsKey(fontName)){
            parent.setTypeface(typefaceCache.get(fontName));
        }else{

            Typeface typeface;

            try{
                typeface = Typeface.createFromAsset(parent.getContext().getAssets(), fontName);
            }catch (Exception e){
                Log.v(context.getString(R.string.app_name), String.format("fonte não encontrada - %s", fontName));
                return;
            }

            typefaceCache.put(fontName, typeface);
            
            parent.setTypeface(typeface);
        }
    }
    
    /**
     * Cria a conta a partir do userToken recebido nos headers da resposta
     * */
    @SuppressWarnings("unchecked")
	public static void checkUserToken(Activity activity, Object data) {

        if (data != null) {
            // The cast is unchecked, so a non-null object that is not an HttpData throws
            // ClassCastException here.
            HttpData<Object> httpData = (HttpData<Object>) data;

            Map<String, String> headers = httpData.headers;

            if (headers != null) {
                if (headers.containsKey("X-MIP-USER-TOKEN")) {
                    String userToken = httpData.headers.get("X-MIP-USER-TOKEN");
                    AccountUtil.createAccount(activity, userToken, null);
                }

                // The stored authorization preference is cleared whenever headers are present,
                // whether or not a user token came back, and only after any account has been
                // created.
                PreferencesUtils.removePreference(activity, "X-MIP-Authorization");
            }
        }

    }
    
    public static boolean isNumeric(String str) {
        // matches needs the whole string to fit: "+5511" and "12.5" pass, while "", "1,2" and "+"
        // fail.
        return str.matches("\\+?\\d+(\\.\\d+)?"); // match a number with optional '+'
    }
    
    
    
    public static boolean validEmail(String email){
    	Pattern p = Pattern.compile("^[\\w-]+(\\.[\\w-]+)*@([\\w-]+\\.)+[a-zA-Z]{2,7}$");
    	Matcher m = p.matcher(email); 
    	return (m.find());
    }
    
    
    @SuppressWarnings("deprecation")
	public static void setEditTextError(EditText editText, String error) {
		// If loading the validation icon throws, the error text is still shown with the default
		// icon.
		try {
			editText.setError(error, editText.getContext().getResources().getDrawable(R.drawable.recargamulti_icon_validation_form));
		} catch (Exception e) {
			editText.setError(error);
		}
	}
    
    /**
     * Verifica se os headers indicam que é necessário fazer login
     */
    public static Boolean verifyLoginNeeded(Map<String, String> headers) {

        // Only the presence of the header counts and its value is ignored; null headers give
        // false.
        if (headers != null) {
            boolean containsLoginRequired = headers.containsKey("X-PROTECTION-REQUIRED");

            if (containsLoginRequired) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
	 * Pega informações de um contato do telefone para serem utilizadas na tela inicial do aplicativo.
	 */
	public static List<ContactBean> pickContactInfos(Activity activity, Intent data) {

		List<ContactBean> contactBeans = new ArrayList<ContactBean>();
		
		// A null activity or intent gives an empty list, not null.
		if(activity == null || data == null)
			return contactBeans;

		// No projection is passed, so every column of the picked contact URI is returned; the
		// cursor's lifecycle is tied to the activity.
		Cursor cur = activity.managedQuery(data.getData(), null, null, null, null);
		activity.startManagingCursor(cur);

		String id;
		String phone;
		String name;

		try {

			while (cur.moveToNext()) {

				id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
				phone = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

				contactBeans = new ArrayList<ContactBean>();
				contactBeans.add(new ContactBean(name, phone));
				

			}

		} catch (Exception e) {
			
			// Any exception while reading rows is logged with an empty tag, and the list as it
			// stands is returned.
			Log.e("", e.getMessage(), e);
		}
		
		return contactBeans;
	}
	
	
	/**
	 * Faz algumas checagens para ver se é do Brasil, se tem código de area
	 * 
	 *  Formatos aceitos :
	 *  
	 *  - Numero local (8 ou 9 digitos)
	 *  			Ex: 	9XXXXXXXX
	 *  			ou 		XXXXXXXX
	 *  
	 *  - DDD + Numero (10 ou 11 digitos)
	 *  			Ex: 	DD-9XXXXXXXX
	 *  			ou		DD-XXXXXXXX
	 *  
	 *  - CSP ou 55 + DDD + Numero (12 ou 13 digitos)
	 *  			Ex: 	CC-DD-9XXXXXXXX
	 *  			ou		55-DD-XXXXXXXX
	 *  
	 *  - Numero no formato internacional (+55 ou 0055) + DDD + Numero
	 *  			Ex: 	+55-DD-9XXXXXXXX
	 *  			ou 		0055-DD-XXXXXXXX
	 *  
	 *  Numeros especiais (0500, 0800, 0900, 0300, 400, 300) e internacionais
	 *  de outros paises retornam null.
	 */

	public static PhoneBean parsePhoneNumber(String number) {
		
		// Null or empty input returns null before any normalization.
		if (number == null || number.length() == 0) {
			return null;
		}
		
		// originalNumber keeps the raw input for the bean, while cleanNumber holds the string
		// after spaces and punctuation are removed and a leading '+' becomes "00".
		String originalNumber = number;
		
		boolean formatado = false, formatoInternacional = false;
		

		//Substitui caracteres "espaço" por nada
		number = number.replaceAll(" ", "");
		
		//Substitui numero que começa com + por 00. ex: +5521 -> 005521
		number = number.replaceAll("^[+]", "00");
		
		//Substitui caracteres de pontuação
		number = number.replaceAll("[()-._]", "");
		
		//Numero limpo, antes da separação em CSP, DDD e numero local
		String cleanNumber = number;

		
		//se numero nao contem apenas numeros
		if (!isNumeric(cleanNumber))
			return null;
		
		
		//se numero contem ,
		if (cleanNumber.indexOf(",") != -1)
			return null;

		/*
		 * Parse
		 */
		String local = null, csp = null, DDD = null;
		// Every branch that doesn't return null sets formatado, so the final check turns any
		// unmatched case into null.
		boolean hascsp = false, hasDDD = false;

		if (cleanNumber.startsWith("+55") || cleanNumber.startsWith("0055")) {

			//Remove o prefixo internacional
			number = number.replaceAll("^[+]", "");

			number = number.replaceAll("^0055", "");

			// Example: "+55 11 98765-4321" becomes "005511987654321", then "11987654321" (11
			// digits), giving DDD "11" and local "987654321".
			if (number.length() != 10 && number.length() != 11)
				return null;

			hascsp = false;
			hasDDD = true;

			DDD = number.substring(0, 2);
			local = number.substring(2);

			formatoInternacional = true;
			formatado = true;

		} else {

			if (cleanNumber.startsWith("+") || cleanNumber.startsWith("00")) {
				return null;
			}

			if (cleanNumber.startsWith("0055") && cleanNumber.length() > 15) {
				hascsp = true;
				hasDDD = true;

				csp = cleanNumber.substring(2, 4);
				DDD = cleanNumber.substring(6, 8);
				local = cleanNumber.substring(8);

				formatado = true;

			} else {

				// Service and premium prefixes are rejected, as are numbers that start with 90 and
				// have more than 11 digits.
				if (cleanNumber.startsWith("0500")
						|| cleanNumber.startsWith("0800")
						|| cleanNumber.startsWith("0900")
						|| cleanNumber.startsWith("0300")

						|| (cleanNumber.startsWith("90") && cleanNumber.length() > 11) || cleanNumber.startsWith("400")
						|| cleanNumber.startsWith("300")) {

					return null;
				}

				// A leading 0 is dropped only when the clean number has more than 10 digits, e.g.
				// "021987654321" (12) becomes "21987654321" (11) and is then read as DDD plus
				// local.
				if (cleanNumber.startsWith("0") && cleanNumber.length() > 10) {
					number = number.substring(1);
				}

				// Length picks the layout: 8 or 9 digits is a local number only, 10 or 11 is DDD
				// plus local, 12 or 13 is a two-digit prefix, DDD and local, and any other length
				// gives null.
				if (number.length() != 8 && number.length() != 9) {

					if (number.length() != 10 && number.length() != 11) {

						if (number.length() != 12 && number.length() != 13) {
							return null;
						}

						// CSP ou 55 + DDD + numero
						hascsp = false;
						hasDDD = true;

						String prefix = number.substring(0, 2);
						DDD = number.substring(2, 4);
						local = number.substring(4);

						// The prefix "55" is taken as the country code and marked as international
						// form; any other two digits become the CSP, e.g. "151198765432" gives CSP
						// "15", DDD "11" and local "98765432".
						if (prefix.equals("55")) {
							hascsp = false;
							formatoInternacional = true;
						} else {
							csp = prefix;
							hascsp = true;
						}

						formatado = true;

					} else {
						// DDD + numero
						hascsp = false;
						hasDDD = true;

						DDD = number.substring(0, 2);
						local = number.substring(2);

						formatado = true;
					}

				} else {
					local = number;
					formatado = true;
				}
			}
		}

		if (formatado) {
			
			PhoneBean phone = new PhoneBean();
			phone.originalNumber = originalNumber;
			phone.cleanNumber = cleanNumber;
			phone.originalInternationalFormat = formatoInternacional;
			// inBrazil is set to true on every path here because all forms outside Brazil returned
			// null earlier.
			phone.inBrazil = true;
			phone.CSP = csp;
			phone.DDD = DDD;
			phone.hasCSP = hascsp;
			phone.hasDDD = hasDDD;
			phone.localNumber = local;
			
			return phone;
		}

		return null;
	}
	
	
	/**
	 * Converte String para Date
	 */
	public static Date convertToDate(String month){
		SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");

		Date date = new Date();
		// On a parse failure the stack trace is printed and the current date and time are
		// returned, so callers can't tell bad input from "now"; a lenient parse turns "13/2020"
		// into January 2021.
		try {
		    date = sdf.parse(month);
		} catch (ParseException e1) {
		    e1.printStackTrace();
		}
		return date;
	}
	
	
	/**
	 * Pega data do mês atual
	 */
	public static Date getCurrentMonth(){
		SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy"); 
		// Formatting and then re-parsing drops the day and time, giving midnight on the first of
		// the current month in the default time zone.
		String formattedDate = sdf.format(new java.util.Date());
		return convertToDate(formattedDate);
	}
	
	
	/**
	 * Método retorna a diferença em meses entre dois data's passadas.
	 */
	public static int diffInMonth(Date before, Date after) {
		
		int beforeYear = getYear(before);
		int afterYear = getYear(after);
		
		int beforeMonth = getMonth(before);
		int afterMonth = getMonth(after);
		
		int sumYears = (beforeYear - afterYear) * 12;
		int diffMonth = beforeMonth - afterMonth;
		
		// Example: before in year Y+1 with month index 2 and after in year Y with month index 0
		// gives 12 + 2 = 14; the absolute value makes argument order irrelevant.
		return Math.abs(sumYears + diffMonth);
	}
	
	
	public static int getYear(Date before) {
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(before);
		
		return calendar.get(Calendar.YEAR);
	}
	
	
	public static int getMonth(Date before) {
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(before);
		
		// Calendar.MONTH is zero-based (January = 0); diffInMonth only subtracts two of these, so
		// the offset cancels there.
		return calendar.get(Calendar.MONTH);
	}
	
	
	/**
	 * Pega a diferença em dias entre hoje e qualquer outro dia expresso em milisegundos.
	 */
	public static int getDiffInDay(Long dayInMilliSeconds) {
		
		// hoje em milisegundos
		Long nowMS = System.currentTimeMillis();
		
		// The result is positive for past moments and negative for future ones, and a null
		// argument throws NullPointerException on unboxing.
		long diff = nowMS - dayInMilliSeconds; //result in millis
		
		// Integer division truncates toward zero, so 36 hours ago gives 1, 36 hours ahead gives
		// -1, and 23 hours ago gives 0 even if it was the previous calendar day.
		return (int) (diff / (24 * 60 * 60 * 1000));
	}

}
