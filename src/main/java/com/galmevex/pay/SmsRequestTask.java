/*
 * Carries out one DTAC payment off the main thread, choosing a path by connectivity. On Wi-Fi it
 * fetches an SMS destination from the server and sends the payment SMS, leaving the result to
 * SmsSentReceiver. On mobile data it asks the server for the phone's MSISDN, signs the payment
 * fields, sends them as a GET request and then reports success. With neither network it reports a
 * connection error.
 */
package com.galmevex.pay;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

class SmsRequestTask implements Runnable {
	final SmsPaymentSender sender;
	private final PaymentRequest request;

	SmsRequestTask(SmsPaymentSender sender, PaymentRequest request) {
		this.sender = sender;
		this.request = request;
	}

	public void run() {
		Activity activity = request.getActivity();
		// Every reference built here uses type 2.
		PaymentReference reference = new PaymentReference(
				Client.OPERATOR_DTAC,
				request.getProductId(),
				2,
				request.getPrice(),
				request.getPromotionId());
		// Wi-Fi is checked first, so a device with both networks takes the SMS path.
		if (Client.isWifiConnected(activity)) {
			ValueHolder holder = sender.fetchSmsDestination(request.getPrice());
			if (holder == null) {
				SmsPaymentSender.notifyResult(request, Client.C_PARAM_WRONG,
						Messages.SMS_DESTINATION_ERROR, request.getPrice());
				return;
			}

			String destination = holder.getTextValue();
			sender.sendSms(request, reference, destination);
		} else if (Client.isMobileConnected(activity)) {
			String url = ServerUrls.getDtacUrl();
			HttpResult hr = null;
			try {
				hr = HttpUtil.httpGet(url);
			} catch (Exception e) {
				// With PLACEHOLDER as the message, format turns the exception's message into the
				// whole result text.
				SmsPaymentSender.notifyResult(request, Client.C_JMT_CONN_ERROR, Messages.PLACEHOLDER, e.getMessage());
				return;
			}
			if ((hr == null) || (hr.getStatusCode() != 200)) {
				SmsPaymentSender.notifyResult(request, Client.C_JMT_CONN_ERROR, Messages.NOT_GOOD_RESPONSE);
				return;
			}

			String msisdn = hr.getBody();
			// Accepts only an 11-character body starting with "66", for example "66123456789".
			if ((msisdn == null) || (msisdn.length() != 11)
					|| (!msisdn.startsWith("66"))) {
				SmsPaymentSender.notifyResult(request, Client.C_PARAM_WRONG, Messages.NOT_GOOD_RESPONSE, msisdn);
				return;
			}

			String requestUrl = ServerUrls.getDtacSmsMobileRequestUrl();

			String referenceId = reference.toReferenceString();
			String transactionId = request.getTransactionId();
			String deviceId = Client.getDeviceId();
			int smsId = request.getSmsId();

			// The fields are signed in this order, so Signer hashes
			// "referenceId|transactionId|msisdn|deviceId|smsId|".
			String encrypted = Signer.buildSignature(referenceId, transactionId, msisdn, deviceId, String.valueOf(smsId));
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("referenceId", referenceId);
			params.put("transactionId", transactionId);
			params.put("msisdn", msisdn);
			params.put("deviceId", deviceId);
			params.put("smsId", smsId);
			params.put("encrypt", encrypted);
			try {
				// The response is ignored; only an exception counts as a failure here.
				HttpUtil.getWithParams(requestUrl, params);
			} catch (Exception e) {
				SmsPaymentSender.notifyResult(request, Client.C_JMT_CONN_ERROR, Messages.PLACEHOLDER, e.getMessage());
				return;
			}

			SmsPaymentSender.notifyResult(request, Client.C_SUCCESS_SENT, Messages.SUCCESS);
		} else {
			SmsPaymentSender.notifyResult(request, Client.C_JMT_CONN_ERROR, Messages.NET_STATE_ERROR);
		}
	}
}
