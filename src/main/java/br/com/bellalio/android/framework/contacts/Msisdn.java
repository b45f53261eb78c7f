/*
 * Plain holder for a phone number split into ddd and msisdn strings; the no-arg constructor leaves
 * both null.
 */
package br.com.bellalio.android.framework.contacts;

public class Msisdn {
	
	public String ddd;
	
	public String msisdn;
	
	public Msisdn() {}
	
	public Msisdn(String ddd, String msisdn) {
		this.ddd = ddd;
		this.msisdn = msisdn;
	}
	
}
