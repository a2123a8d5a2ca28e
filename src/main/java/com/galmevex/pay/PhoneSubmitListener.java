package com.galmevex.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * Handles OK on the phone dialog. Input is accepted only if it starts with "66" and has exactly 11
 * characters; ten characters, or a value starting with "0", fails and shows the hint. Accepted
 * input restores mShowing to true by reflection, cancels the dialog and starts PhoneSubmitTask on
 * a new thread. Bad input sets the field to false to keep the dialog open, and a failed reflection
 * is only logged.
 */
class PhoneSubmitListener implements DialogInterface.OnClickListener {
  private final EditText input;

  private final TextView hint;

  private final PaymentRequest request;

  private final Context context;
  
  PhoneSubmitListener(AisPayment owner, EditText input, TextView hint,
      PaymentRequest request, Context context) {
    this.owner = owner;
    this.input = input;
    this.hint = hint;
    this.request = request;
    this.context = context;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    String phone = this.input.getText().toString();

    if (phone == null || !phone.startsWith("66") || phone.length() != 11) {
      this.hint.setText(Messages.PHONE_HINT);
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
      Log.i(AisPayment.tag, phone);
      // let the dialog be dismissed again after an earlier wrong value
      try {
        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");

        field.setAccessible(true);
        field.set(dialog, true);
      } catch (Exception ex) {
        Log.w(AisPayment.tag, ex);
      }
      dialog.cancel();
    
      // Started after the dialog is closed, because the request blocks on the network.
      new Thread(new PhoneSubmitTask(this, phone, request, context)).start();
    }
  }

  final AisPayment owner;
}
