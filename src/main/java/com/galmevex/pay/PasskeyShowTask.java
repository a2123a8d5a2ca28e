package com.galmevex.pay;

import android.content.Context;

/**
 * Posted to the UI thread by PhoneSubmitTask so the OTP dialog is created there. It reaches the
 * AisPayment through the chain PhoneSubmitTask, then PhoneSubmitListener, then AisPayment.
 */
class PasskeyShowTask implements Runnable {
  private final Context context;

  private final PaymentRequest request;

  private final String msisdn;

  private final String tsId;

  PasskeyShowTask(PhoneSubmitTask owner, Context context, PaymentRequest request, String msisdn,
      String tsId) {
    this.owner = owner;
    this.context = context;
    this.request = request;
    this.msisdn = msisdn;
    this.tsId = tsId;
  }

  @Override
  public void run() {
    this.owner.owner.owner.showOtpDialog(this.context, this.request, this.msisdn, 
        this.tsId);
  }

  final PhoneSubmitTask owner;
}
