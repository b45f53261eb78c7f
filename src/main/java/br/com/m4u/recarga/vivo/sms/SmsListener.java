/*
 * Callback receiving the sender address and body of an incoming SMS.
 */
package br.com.m4u.recarga.vivo.sms;

public interface SmsListener {
	public void messageReceived(String tel, String message);
}
