package br.com.m4u.recarga.vivo.util;

import android.widget.EditText;

import br.com.bellalio.android.framework.contacts.Msisdn;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Useful text formatting methods.
 */
public class UIFormatterUtils {

	public static final String MASK = "#,##0";
	public static final String MASK_DECIMAL = "#.00";
	public static final String MASK_WITH_DECIMAL = "#,##0.00";

	/**
	 * @param value double
	 * @param prefix
	 * @param mask String
	 * @return String
	 */
	public static String formatCurrency(double value, String prefix, String mask) {
		
		// Uses pt-BR symbols: comma for decimals, dot for grouping. DOWN truncates, e.g. 1234.567
		// with MASK_WITH_DECIMAL gives "1.234,56".
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("pt","BR"));
		
		DecimalFormat decimalFormat = new DecimalFormat(mask, symbols);
		decimalFormat.setRoundingMode(RoundingMode.DOWN);
		
		String formatted = decimalFormat.format(value);

		// mantém apenas a parte decimal a partir da última vírgula
		if (mask.equalsIgnoreCase(MASK_DECIMAL) && formatted.contains(",")) {
			// For example, 12.5 with MASK_DECIMAL formats as "12,50", and only ",50" is kept.
			// Values below 1 already format as ",50", where pos is 0.
			int pos = formatted.lastIndexOf(",");
			
			if (pos > 0) {
				formatted = formatted.substring(pos, formatted.length());
			}
		}
		
		// trim removes the separating space when the prefix is empty. With "R$" the result is "R$
		// 1.234,56".
		return (prefix + " " + formatted).trim();
	}
	
	/**
	 * Method String
	 * return a MSISDN Formatted
	 * @param msisdn
	 * @return
	 */
	public static String getMsisdnFormatted( String msisdn){
	
		//conv ddi 55 to telefone
		if(msisdn != null && (msisdn.length() == 12 || msisdn.length() == 13)){
			// 12 or 13 digits are taken to include a two-digit country code, which is dropped.
			msisdn = msisdn.substring(2);
		}
		
		String dddMsisdn = "";
		String carrierMsisdn = "";
		String msisdnFormated = "";
		String numberMsisdn = "";
		
		// "1134567890" becomes "(11) 3456-7890", and "11987654321" becomes "(11) 98765-4321". Null
		// or any other length is returned unchanged.
		if(msisdn != null && (msisdn.length() == 10 || msisdn.length() == 11)){
	
			//#fill ddd
			dddMsisdn = msisdn.substring(0, 2);
			
			//#fill carrierMSISDN
			carrierMsisdn = msisdn.substring(2, 6 );
			
			//# is 9 number with 11 digitos
			if(msisdn.length() == 11){
				//#first digit belongs to carrier number
				carrierMsisdn = msisdn.substring(2, 7);
				
				numberMsisdn = msisdn.substring(7, 11);
			}else{
				numberMsisdn = msisdn.substring(6, 10);
			}
			
			//#formating MSISDN without 55
			msisdnFormated = "(" + dddMsisdn + ") " + carrierMsisdn + "-" + numberMsisdn;
			
			msisdn = msisdnFormated;
		}
		return msisdn;
	}
	
	/**
	 * Método que recebe os campos telefônicos (DDD e o número) e uma classe
	 * msisdn preenchida por completo (contando do DDI)
	 * Faz a formatação do número para os padrões de UI da aplicação
	 * A formatação do número de visualização é interessante para deixar o mesmo ficar bonito
	 * Na rolagem de horizontal do campo.
	 * @param editTextDDD
	 * @param editTextPhoneNumber
	 * @param msisdnInfo
	 */
	public static void populateFormattedMsisdn(EditText editTextDDD, EditText editTextPhoneNumber, Msisdn msisdnInfo){
		
		String number;
		
		// Does nothing unless all three arguments are non-null.
		if(editTextDDD != null && editTextPhoneNumber != null && msisdnInfo != null){
			
			//- define o ddd
			editTextDDD.setText(msisdnInfo.ddd);
			
			//- define o número
			number = msisdnInfo.msisdn;
			
			if(number != null){
				number = number.replace("-", "");
				
				// The hyphen goes back after digit 4 for 8 digits, or after digit 5 for 9 digits.
				// Other lengths stay without hyphens.
				if(number.length() == 8){
					number = number.substring(0, 4) + "-" + number.substring(4, 8);
				}else if(number.length() == 9){
					number = number.substring(0, 5) + "-" + number.substring(5, 9);
				}
			}
			
			editTextPhoneNumber.setText(number);
			
			//- posiciona o cursor no final do texto
			editTextPhoneNumber.setSelection(editTextPhoneNumber.getText().length());
		}
	}
}
