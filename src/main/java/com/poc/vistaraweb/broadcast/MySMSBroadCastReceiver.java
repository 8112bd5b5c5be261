/*
 * Reads incoming SMS parts from the "pdus" extra and passes OTP texts on inside the app through
 * LocalBroadcastManager. A sender address containing "VUINFO" yields an "otp" broadcast. The
 * second fixed sender yields either "otp" or a "VerifiedOtp" broadcast carrying only the trimmed
 * value. Both put the text in the "message" extra.
 */
package com.poc.vistaraweb.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import com.brasavan.network.util.StringUtils;

public class MySMSBroadCastReceiver extends BroadcastReceiver
{	
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Bundle bundle = intent.getExtras(); 
		Object[] pdu = null;
		SmsMessage[] msg = null;

		String messageBody = "";
		
		// With no extras, nothing is read and nothing is sent.
		if (bundle != null)
		{		
			pdu = (Object[]) bundle.get("pdus");
			msg = new SmsMessage[pdu.length];
			
			for (int i = 0; i < msg.length; i++)
			{
			msg[i] = SmsMessage.createFromPdu((byte[]) pdu[i]);
			// messageBody is not reset for each part. Each check below therefore sees every part
			// read so far, each wrapped as "\r\nMessage: ...\r\n".
			messageBody += "\r\nMessage: ";			
			messageBody += msg[i].getMessageBody();
			messageBody += "\r\n";
			String originating = msg[i].getOriginatingAddress();
			if (!StringUtils.isEmpty(originating)) {
				// Both sides are upper-cased, so case is ignored, and the marker only needs to
				// appear somewhere in the sender address.
				if (originating.toUpperCase().contains("VUINFO".toUpperCase())) {
					if (messageBody.contains("your One Time Password is")) {
						Intent smsIntent = new Intent("otp");
						smsIntent.putExtra("message", messageBody);
						LocalBroadcastManager.getInstance(context).sendBroadcast(smsIntent);
					}
				}else if (originating.toUpperCase().contains("5550100199".toUpperCase())) {
					if (messageBody.contains("your One Time Password is")) {
						Intent smsIntent = new Intent("otp");
						smsIntent.putExtra("message", messageBody);
						LocalBroadcastManager.getInstance(context).sendBroadcast(smsIntent);
					}else if (messageBody.contains("Verified Password- ")) {
						Intent smsIntent = new Intent("VerifiedOtp");
						// The marker is removed and the rest trimmed. For example, a body
						// "Verified Password- 1234" is stored as "\r\nMessage: Verified Password-
						// 1234\r\n"; its "Message: " label goes too, so it is sent as "1234".
						smsIntent.putExtra("message", messageBody.replace("Verified Password- ", "").replace("Message: ", "").trim());
						LocalBroadcastManager.getInstance(context).sendBroadcast(smsIntent);
					}
				}
			}
			}
		}
	
	}

}
