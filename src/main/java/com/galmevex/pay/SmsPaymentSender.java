/*
 * Drives the SMS payment path. sendAsync starts SmsRequestTask on a new thread, and that task
 * calls back into this class to look up a destination number and send the SMS. sendSms registers
 * an SmsSentReceiver before sending, so the sent-status broadcast reaches it. Every outcome is
 * reported through notifyResult to Client.sendResult under the DTAC operator.
 */
package com.galmevex.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

class SmsPaymentSender {
	private static final String ACTION_SMS_SENT = "SENT_SMS_ACTION";
	private static final String TAG = SmsPaymentSender.class.getSimpleName();

	/**
	 * Posts product, promotion and price as a form and expects JSON with "msisdn" and "price".
	 * Only the response body is read. The method returns null when the request throws or the body
	 * lacks either field, and callers treat null as a failed lookup.
	 */
	ValueHolder fetchSmsDestination(int price) {
		String url = ServerUrls.getDtacSmsDestinationUrl();
		String response;

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("productId", Client.getProductId());
		params.put("promotionId", Client.getPromotionId());
		params.put("price", price);
		try {
			response = HttpUtil.postForm(url, params)
					.getBody();
		} catch (Exception e) {
			Log.w(TAG, "get sms destination error", e);
			return null;
		}

		ValueHolder result = new ValueHolder();
		try {
			JSONTokener jsonParser = new JSONTokener(response);
			JSONObject json = (JSONObject) jsonParser.nextValue();
			result.setTextValue(json.getString("msisdn"));
			result.setIntValue(json.getInt("price"));
		} catch (Exception e) {
			Log.w(TAG, e);
			result = null;
		}
		return result;
	}

	private String buildSmsText(PaymentRequest request, PaymentReference reference) {
		StringBuilder builder = new StringBuilder(70);
		// Produces "reference|transactionId|deviceId|smsId|", with a trailing bar after the last
		// field.
		builder.append(reference.toReferenceString()).append("|")
				.append(request.getTransactionId()).append("|")
				.append(Client.getDeviceId()).append("|")
				.append(request.getSmsId()).append("|");
		return builder.toString();
	}

	final void sendSms(PaymentRequest request, PaymentReference reference, String destination) {
		final Activity activity = request.getActivity();
		// This intent is broadcast once the SMS is sent or fails, and the receiver registered next
		// waits for it.
		PendingIntent sentPI = PendingIntent.getBroadcast(activity, 0, new Intent(ACTION_SMS_SENT), 0);
		activity.registerReceiver(new SmsSentReceiver(this, request),
				new IntentFilter(ACTION_SMS_SENT));

		String message = buildSmsText(request, reference);
		SmsManager manager = SmsManager.getDefault();
		// No delivery-report intent is passed, so only the send result is ever reported.
		manager.sendTextMessage(destination, null, message, sentPI, null);
	}

	static void notifyResult(PaymentRequest request, int code, String resultMessage, Object... args) {
		Client.sendResult(request, Client.OPERATOR_DTAC, code, resultMessage, args);
	}

	public void sendAsync(PaymentRequest request) {
		new Thread(new SmsRequestTask(this, request)).start();
	}
}
