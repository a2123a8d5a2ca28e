/*
 * Cancel-button handler that sets the dialog's inherited mShowing field to true by reflection and
 * only logs a failure. It then reports C_USER_CANCEL with Messages.USER_CANCEL for the request
 * given at construction and cancels the dialog.
 */
package com.galmevex.pay;

import android.content.DialogInterface;
import android.util.Log;

import java.lang.reflect.Field;

class PhoneCancelListener implements DialogInterface.OnClickListener {
	final AisPayment sender;
	private final PaymentRequest request;

	PhoneCancelListener(AisPayment sender, PaymentRequest request) {
		this.sender = sender;
		this.request = request;
	}

	public void onClick(DialogInterface dialog, int id) {
		try {
			// Mark the dialog as still showing so it is not dismissed a second time
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
			Log.w(AisPayment.tag, e);
		}
		AisPayment.reportResult(request, Client.C_USER_CANCEL, Messages.USER_CANCEL);
		dialog.cancel();
	}
}
