package br.com.m4u.recarga.vivo.util;

public class PhoneNumberUtils {

	int beginToString = 0;
	int finalToDDD = 2;
	
	/**
	 * Takes the first two characters as the area code. Throws on null or on input shorter than two
	 * characters.
	 */
	public String getDDDToMsisdn(String numberPhone) {
		CharSequence subsequence = numberPhone.subSequence(beginToString, finalToDDD);
		return subsequence.toString();
	}
	
	/**
	 * method boolean
	 * verify if array ddd contains in number phone
	 * @param array
	 * @param numberPhone
	 * @return
	 */
	public boolean dddContainsInArray (String[] array, String numberPhone){
		boolean contains = false;
		
		// The match is exact on the first two characters, so "5511987654321" yields "55", not
		// "11".
		String ddd = getDDDToMsisdn(numberPhone);
		for (int i = 0; i < array.length; i++) {
			if(array[i].equals(ddd)){
				contains = true;
				break;
			}
		}
		
		return contains;
	}

}
