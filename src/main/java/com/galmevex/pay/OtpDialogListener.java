/*
 * Handles OK on the OTP dialog. A code of exactly four characters is submitted on a new thread and
 * the dialog is closed; any other input shows the hint and keeps the dialog open. Keeping it open
 * relies on reflection on a private field named mShowing in the dialog's superclass: it is set to
 * false for bad input and back to true for good input. If the field cannot be reached, the failure
 * is only logged.
 */
package com.galmevex.pay;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

class OtpDialogListener implements DialogInterface.OnClickListener {
  private final EditText input;

  private final TextView hint;

  private final PaymentRequest request;

  private final String msisdn;

  private final String tsId;

  OtpDialogListener(AisPayment owner, EditText input, TextView hint,
      PaymentRequest request, String msisdn, String tsId) {
    this.owner = owner;
    this.input = input;
    this.hint = hint;
    this.request = request;
    this.msisdn = msisdn;
    this.tsId = tsId;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // getText().toString() never returns null here, so in practice only the length is checked:
    // "123" and "12345" both fail.
    String pass = this.input.getText().toString();

    if (pass == null || pass.length() != 4) {
      this.hint.setText(Messages.OTP_HINT);
      hint.setVisibility(View.VISIBLE);

      // keep the dialog open so the input can be corrected
      Field field = null;
      try {
        field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");

        field.setAccessible(true);
        field.set(dialog, false);
      } catch (Exception ex) {
        Log.w(AisPayment.tag, ex);
        // ignore wrong value
      }
    } else {
      Log.i(AisPayment.tag, "opt pwd entered");
      // The submit makes a network call, so it runs on its own thread while the dialog closes.
      new Thread(new OtpSubmitTask(this, request, msisdn, tsId, pass)).start();
      dialog.cancel();

      // let the dialog be dismissed again
      Field field = null;
      try {
        field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");

        field.setAccessible(true);
        field.set(dialog, true);
      } catch (Exception ex) {
        Log.w(AisPayment.tag, ex);
        // ignore wrong value
      }
    }
  }

  final AisPayment owner;
}
