package com.galmevex.pay;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs on a worker thread after a valid phone number. It signs the number with the device id and
 * sends both to the Wi-Fi OTP URL, which answers with JSON holding a tsId. On success it posts
 * PasskeyShowTask to the UI thread to ask for the OTP. The progress flag covers only the request
 * itself.
 */
class PhoneSubmitTask implements Runnable {

  private final String msisdn;

  PhoneSubmitTask(PhoneSubmitListener owner, String msisdn, PaymentRequest request, Context context) {
    this.owner = owner;
    this.msisdn = msisdn;
    this.request = request;
    this.context = context;
  }

  @Override
  public void run() {
    Client.setProcessing(true);
    
    final String deviceId = Client.getDeviceId();
    final String encrypt = Signer.buildSignature(this.msisdn, deviceId);
    String url = ServerUrls.getAisMobileRequestWifiOtpUrl();
    String res = null;

    final Map<String, Object> params = new HashMap<String, Object>();
    params.put("msisdn", msisdn);
    params.put("deviceId", deviceId);
    params.put("encrypt", encrypt);
   
    try {
      res = HttpUtil.getWithParams(url, params).getBody();
    } catch (Exception e) {
      AisPayment.reportResult(request, Client.C_JMT_CONN_ERROR, Messages.PLACEHOLDER, e.getMessage());
      return;
    } finally {
      Client.setProcessing(false);
    }

    // A reply with no readable tsId is reported as C_PARAM_WRONG with the raw body.
    String tsId = this.owner.owner.parseTsId(res);
    if (tsId == null) {
      AisPayment.reportResult(request, Client.C_PARAM_WRONG, Messages.PLACEHOLDER, res);
    } else {
    	Activity activity = request.getActivity();
      // Dialogs must be created on the UI thread, and this task runs on a worker.
      activity.runOnUiThread(new PasskeyShowTask(this, context, request, msisdn, tsId));
    }
  }

  final PhoneSubmitListener owner;
  
  private final Context context;
  
  private final PaymentRequest request;
}
