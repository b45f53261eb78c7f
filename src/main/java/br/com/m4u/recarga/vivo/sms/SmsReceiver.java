/*
 * Turns incoming SMS broadcasts into a sender and a body, then hands each one to a single
 * SmsListener held in a static field. bindListener must be called before messages arrive; until
 * then messages are only logged.
 */
package br.com.m4u.recarga.vivo.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class SmsReceiver extends BroadcastReceiver
{ 
	/**
	 * Shared by every receiver instance, and each bindListener call replaces it.
	 */
	private static SmsListener listener = null;
 
	@Override
	public void onReceive(Context context, Intent intent) 
	{
	
		String action = "android.provider.Telephony.SMS_RECEIVED";
		if (action.equals(intent.getAction())) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				try {
					Object[] pdus = (Object[]) bundle.get("pdus");
					// One broadcast can carry several PDUs, and each is decoded on its own, so a
					// multipart message reaches the listener as several separate calls.
					for (Object o : pdus) {
						SmsMessage message = SmsMessage.createFromPdu((byte[]) o);
						String origin = message.getOriginatingAddress();
						String msg = message.getMessageBody();
						Log.d("SMS Receiver", "SMS Received from: "+origin);
						if (listener != null) {
							listener.messageReceived(origin, msg);
						}
					}
				} catch (Exception e) {
					// Any exception ends the loop, so PDUs after the failing one in the same
					// broadcast are not delivered.
					Log.e("SMS Receiver", e.getMessage());
				}
	        } 
	    }
	}
	 
	
	public static void bindListener(SmsListener listener) {
    	SmsReceiver.listener = listener;
    }
}
