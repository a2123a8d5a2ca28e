/*
 * Handles a dialog's negative button. It sets the inherited field mShowing back to true by
 * reflection, then reports C_USER_CANCEL with "User Cancel" for its request through
 * AisPayment.reportResult, and then cancels the dialog. A reflection failure is only logged, so
 * the report and the cancel still run.
 */
package com.galmevex.pay;

import android.content.DialogInterface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Negative button of the OTP dialog: reports C_USER_CANCEL and closes the dialog.
 */
class OtpCancelListener implements DialogInterface.OnClickListener {
  private final PaymentRequest request;

  OtpCancelListener(AisPayment aisPayment, PaymentRequest request) {
    this.owner = aisPayment;
    this.request = request;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Field field = null;
    try {
      // The field is looked up only on the dialog's direct superclass; if the field is declared on
      // another class, NoSuchFieldException goes to the catch below.
      field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");

      field.setAccessible(true);
      // Restores mShowing to true in case an earlier bad entry cleared it, so cancel() really
      // closes the dialog.
      field.set(dialog, true);
    } catch (Exception ex) {
      Log.w(AisPayment.tag, ex);
      // ignore wrong value
    }
    
    AisPayment.reportResult(request, Client.C_USER_CANCEL, "User Cancel");

    dialog.cancel();
  }

  final AisPayment owner;
}
