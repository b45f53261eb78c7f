/*
 * An InputFilter that limits card-number input to digits and inserts spaces as they are typed. It
 * appends the new input to the current text, matches that against the Amex and Diners patterns
 * from Constants to pick their limits, and otherwise uses four-digit groups. Returning null
 * accepts the input as typed, a returned string replaces it, and an empty string drops it.
 */
package br.com.m4u.recarga.vivo.filter;

import android.text.InputFilter;
import android.text.Spanned;

import br.com.m4u.recarga.vivo.constants.Constants;

public class FilterCreditCard implements InputFilter{

	protected String TAG = "";

	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
		String value = dest.toString()+source;
		CharSequence result = null;

		if(value.matches(Constants.REG_AMEX)){
			 result = formatCardNumberDinersAmex(source, start, end, dest, dstart, dend, 16);
		} else {
			if(value.matches(Constants.REG_DINERS)){
				result = formatCardNumberDinersAmex(source, start, end, dest, dstart, dend, 15);
			} else {
				result = formatCardNumber(source, start, end, dest, dstart, dend);
			}
		}

	    if (result != null) { 
	        return result; 
	    } 
	    return null;
	}

	private CharSequence formatCardNumber(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
		CharSequence aux;
		// Once dest holds 19 characters, 16 digits and three spaces, further input is refused.
		if(!((dest.length() <= 18))){
			return "";
		}

		try{
			// Spaces are stripped so pasted spaced text passes, while any other non-digit throws
			// and is dropped; for a deletion source is empty and parseLong throws, but returning
			// an empty string still lets the deletion through.
			Long.parseLong(source.toString().replace(" ",""));
		}catch(NumberFormatException e){
			return "";
		}


		// Only a single typed character is reformatted: with dest "123", typing "4" at offset 3
		// returns "4 ", giving "1234 ", and the next digit at offset 5 matches no case and is
		// accepted as is; typing at offset 4 covers text with no space there yet, so "1234" plus
		// "5" becomes "1234 5".
		if (start == 0 && end == 1){
			if (dstart == 3 && dend == 3) {
				//1234 5
				aux = source+" ";
				return aux;
			} 
			if(dstart == 4 && dend == 4){
				//1234 56
				aux = " "+source;
				return aux; 
			}
			if (dstart == 8 && dend == 8) {
				//1234 5678 9
				aux = source+" ";
				return aux;
			}
			if (dstart == 9 && dend == 9) {
				//1234 5678 91
				aux = " "+source;
				return aux;					 
			} 
			if(dstart == 13 && dend == 13){
				//1234 5678 9123 4
				aux = source+" ";
				return aux; 
			}
			if(dstart == 14 && dend == 14){
				//1234 5678 9123 45
				aux = " "+source;
				return aux; 
			}
		}
		return null;

	} 

	private CharSequence formatCardNumberDinersAmex(CharSequence source, int start, int end, Spanned dest, int dstart, int dend, int max_size){
		CharSequence aux;
		// max_size is 16 for Amex and 15 for Diners, so the field holds at most 17 characters (15
		// digits and two spaces) or 16 (14 digits and two spaces).
		if(!((dest.length() <= max_size))){
			return "";
		}

		try{
			Long.parseLong(source.toString().replace(" ",""));
		}catch(NumberFormatException e){
			return "";
		}

		if (start == 0 && end == 1){
			if (dstart == 3 && dend == 3) {
				//123 45
				aux = source+" ";
				return aux; 
			} 
			if(dstart == 4 && dend == 4){
				//1234 56
				aux = " "+source;
				return aux; 
			}
			// Spaces fall after the 4th and 10th digits here, a 4-6-5 grouping instead of groups
			// of four.
			if (dstart == 10 && dend == 10) {
				//1234 5678 91
				aux = source+" ";
				return aux;
			}
			if (dstart == 11 && dend == 11) {
				//1234 5678 911
				aux = " "+source;
				return aux;					 
			}
		}
		return null;
	} 

}
