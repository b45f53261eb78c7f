/*
 * Hashes a string with MD5 over its default-charset bytes and returns the 16-byte digest as 32
 * lowercase hex characters.
 */
package br.com.bellalio.android.framework.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility Class
 * 
 */

public class MD5Util {

    public static final String md5(final String s) {

	try {
	    // Create MD5 Hash
	    MessageDigest messageDigest = MessageDigest.getInstance("MD5");
	    messageDigest.update(s.getBytes());
	    byte messageDigestMD5[] = messageDigest.digest();

	    // Create Hex String
	    StringBuffer hexString = new StringBuffer();
	    for (int i = 0; i < messageDigestMD5.length; i++) {
		// Masking with 0xFF stops sign extension, so byte -1 gives "ff" rather than "ffffffff". A
		// byte of 10 gives "a", which is padded below to "0a".
		String h = Integer.toHexString(0xFF & messageDigestMD5[i]);

		while (h.length() < 2)
		    {
		    h = "0" + h;
		    }
		hexString.append(h);
	    }

	    return hexString.toString();
	} catch (NoSuchAlgorithmException e) {
	    e.printStackTrace();
	}
	// Reached only when no MD5 provider exists, in which case the input is returned unchanged.
	return s;
    }
}
