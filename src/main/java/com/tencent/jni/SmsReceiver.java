/*
 * Reports the outcome of a sent SMS to GLThread.ufoOnMessageSent: true for RESULT_OK, false for
 * any other result code. The receiver unregisters itself after one broadcast, so it must be
 * registered again for each message.
 */
package com.tencent.jni;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.tencent.gles.GLThread;

class SmsReceiver extends BroadcastReceiver
{
	public static final String UFO_SMS_SEND_ACTIOIN = "UFO_SMS_SEND_ACTIOIN";
	public static final String UFO_SMS_DEVIVERED_ACTIOIN = "UFO_SMS_RECV_ACTIOIN";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			GLThread.ufoOnMessageSent(true);
			break;
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
		case SmsManager.RESULT_ERROR_NULL_PDU:
		case SmsManager.RESULT_ERROR_RADIO_OFF:
		case SmsManager.RESULT_ERROR_NO_SERVICE:
			GLThread.ufoOnMessageSent(false);
			break;
		default:
			GLThread.ufoOnMessageSent(false);
			break;
		}
		context.unregisterReceiver(this);
	}
}
