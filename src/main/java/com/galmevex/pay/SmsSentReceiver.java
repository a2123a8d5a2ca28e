/*
 * Receives the sent-status broadcast for one payment SMS and reports the outcome. It unregisters
 * itself first, so each receiver handles only one broadcast. It then maps RESULT_OK to a
 * sent-success result and any other result code to a send failure.
 */
package com.galmevex.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SmsSentReceiver extends BroadcastReceiver {
	private final PaymentRequest request;
	final SmsPaymentSender owner;

	SmsSentReceiver(SmsPaymentSender owner, PaymentRequest request) {
		this.owner = owner;
		this.request = request;
	}

	public void onReceive(Context context, Intent intent) {
		request.getActivity().unregisterReceiver(this);
		int resultCode = getResultCode();
		switch (resultCode) {
		case Activity.RESULT_OK:
			SmsPaymentSender
					.notifyResult(request, Client.C_SUCCESS_SENT,
							Messages.MESSAGE_SENT);
			break;
		default:
			SmsPaymentSender
					.notifyResult(request, Client.C_JMT_CONN_ERROR,
							Messages.MESSAGE_SENT_FAIL);
		}
	}
}
