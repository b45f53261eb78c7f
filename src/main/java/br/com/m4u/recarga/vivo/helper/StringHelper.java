/*
 * Stateless text utilities: path joining, escape and accent clean-up, capitalisation,
 * concatenation, area-code phone formatting, link extraction and MD5 hex digests. Each method
 * works only on its arguments.
 */
package br.com.m4u.recarga.vivo.helper;

import android.annotation.SuppressLint;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringHelper {

    /**
     * Items are joined with " > ", so ("Home","Cards") gives "Home > Cards". While the result is
     * still empty, the next item replaces it, so leading empty items vanish.
     */
    public static String pathFormat(String... args) {
        String result = "";
        for (String item : args) {
            if (result.length() < 1) {
                result = item;
            } else {
                result += " > " + item;
            }
        }
        return result;
    }

    public static String unscape(String args) {
        // The regex matches a backslash followed by n, and the escaped backslash in the
        // replacement yields a bare newline, so the two characters \n become a real line break.
        return args.replaceAll("\\\\n", "\\\n");
    }

    @SuppressLint("DefaultLocale")
    public static String removeAccentuation(String value) {
        String result = "";
        if(value != null) {
            result = value;
            // Uppercase accented letters also map to lowercase, so "ÁGUA" becomes "aGUA"; null
            // gives "".
            result = result.replaceAll("[ÀÁÂÃàáâäã]", "a");
            result = result.replaceAll("[ÈÉÊèéêë]", "e");
            result = result.replaceAll("[ÌÍÎìíîï]", "i");
            result = result.replaceAll("[ÒÓÔÕòóôöõ]", "o");
            result = result.replaceAll("[ÙÚÛùúûü]", "u");
            result = result.replaceAll("[Çç]", "c");
            result = result.replaceAll("[Ññ]", "n");            
        }
        return result;
    }

	@SuppressLint("DefaultLocale")
    public static String upperCaseFirst(String originalString) {
	    // Needs at least one character; "MENSAL" and "mensal" both give "Mensal".
	    return String.format(
	        "%s%s",
	        originalString.substring(0, 1).toUpperCase(),
	        originalString.substring(1).toLowerCase()
	    );
	}

	public static String concatString(String...args) {
		try {
			final StringBuilder builder = new StringBuilder();
			// A null element is appended as "null"; only a null array, caught as an exception,
			// gives "".
			for (final String element : args) {
				builder.append(element);
			}
			return builder.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMsisdnFromString(String value) {
		if (value.length() < 8) { // curto demais para separar o DDD
			return value;
		}
		// The first two digits become the bracketed area code, so "11987654321" gives "(11)
		// 987654321".
		String ddd = "(" + value.substring(0, 2) + ")";
		String numero = value.substring(2);
		return ddd + " " + numero;
	}
	
    public static String styledPhoneNumber(final String phoneNumber){
        final int interPosition = 4;
        
        String ddd = "";
        String interMsisdn = "";
		
        // A leading 0 is skipped before the two-digit area code; the first character must be a
        // digit or Integer.valueOf throws.
        final String zero = phoneNumber.substring(0, 1);
		final Integer zeroInt = Integer.valueOf(zero);
		if(zeroInt == 0){
			ddd = phoneNumber.substring(1, 3);
			interMsisdn = phoneNumber.substring(3, phoneNumber.length());
		}else{
			ddd = phoneNumber.substring(0, 2);
			interMsisdn = phoneNumber.substring(2, phoneNumber.length());
		}

        // Numbers longer than eight digits split after five, others after four: "011987654321"
        // gives "11 98765-4321" and "1133334444" gives "11 3333-4444".
        final int formatedPosition = ((interMsisdn.length() > 8) ? 5 : interPosition);

        final String newMsisdn = 
            interMsisdn.substring(0, formatedPosition)
                .concat("-")
                .concat(interMsisdn.substring(formatedPosition, interMsisdn.length()));
        
        
        return String.format("%s %s", ddd, newMsisdn);
    }

	public static String formatPhoneNumber(String phone) {
	
		String ddd = "";
		String msisdn = "";
		
		final String zero = phone.substring(0, 1);
		final Integer zeroInt = Integer.valueOf(zero);
		if(zeroInt == 0){
			ddd = phone.substring(1, 3);
			msisdn = phone.substring(3, phone.length());
		}else{
			ddd = phone.substring(0, 2);
			msisdn = phone.substring(2, phone.length());
		}
			
		// Only an optional leading 0 is dropped, so "011987654321" becomes "11987654321".
		return String.format("%s%s", ddd, msisdn);
	}
	
	public static String getLink(String str) {
		 //se utiliza Pattern
		 Pattern pat = Pattern.compile("\\(?\\b(http://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]");
		 Matcher matcher = pat.matcher(str);

		 //se busca la primera coincidencia
		 if (matcher.find()) {
			String url = matcher.group();
			if (url.startsWith("(") && url.endsWith(")"))
			 url = url.substring(1, url.length() - 1);
			
			return url;
		 }
		return null;
	}
	
	public final static String md5(final String senha) {

		String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance(MD5);
			// getBytes uses the platform default charset. Each digest byte becomes two lowercase
			// hex digits, padded with a leading 0, giving a 32-character string; the method
			// returns "" if MD5 is unavailable.
			digest.update(senha.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2){
					h = "0" + h;
				}
				hexString.append(h);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}	
}
