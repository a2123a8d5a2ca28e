package com.galmevex.pay;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the mobile-data flow on a worker thread with no user input. It requests a passkey, takes
 * the tsId, passkey and number from the reply, signs them with the request ids, and sends
 * everything to the 3G request URL. Unlike the Wi-Fi tasks, it does not change the progress flag.
 * When requestPasskey returns null, the method ends without calling reportResult.
 */
class PasskeyVerifyTask implements Runnable {

  private final PaymentRequest paymentRequest;

  PasskeyVerifyTask(AisPayment owner, PaymentRequest paymentRequest) {
    this.owner = owner;
    this.paymentRequest = paymentRequest;
  }

  @Override
  public void run() {
    // comfirm 3g number
    PaymentReference paymentReference =
        new PaymentReference(Client.OPERATOR_AIS, paymentRequest.getProductId(),
          Client.OPERATOR_AIS, paymentRequest.getPrice(), paymentRequest.getPromotionId());

    final String deviceId = Client.getDeviceId();
    final String transactionId = paymentRequest.getTransactionId();
    final String referenceId = paymentReference.toReferenceString();
    
    final PasskeyResponse response = owner.requestPasskey();
    Log.d(AisPayment.tag, "" + response);

    if (response != null) {

      if (!response.isSuccess()) {
        // An operator-side rejection is reported as C_OPERATOR_ERROR with the reply's description.
        AisPayment.reportResult(paymentRequest, Client.C_OPERATOR_ERROR, Messages.PLACEHOLDER, response.getDescription());
      } else {
        String url3g = ServerUrls.getAisMobileRequest3gUrl();

        final String tsId = response.getTransactionId();
        final String passKey = response.getPassKey();
        // The passkey request leaves msisdn empty, so the number is taken from the reply's order
        // reference.
        final String msisdn = response.getOrderRef();

        // If any of the three values is null or whitespace, the request is not sent and
        // PARAMS_INVALID is reported.
        if (owner.isBlank(msisdn) || owner.isBlank(tsId) || owner.isBlank(passKey)) {
          AisPayment.reportResult(paymentRequest, Client.C_OPERATOR_ERROR, Messages.PARAMS_INVALID);

        } else {
          final int smsId = paymentRequest.getSmsId();
          final String encrypt = Signer.buildSignature(msisdn, tsId, passKey, transactionId, 
              referenceId, deviceId, smsId);
          final Map<String, Object> params = new HashMap<String, Object>();
          
          params.put("msisdn", msisdn);
          params.put("tsId", tsId);
          params.put("passKey", passKey);
          params.put("transactionId", transactionId);
          params.put("referenceId", referenceId);
          params.put("deviceId", deviceId);
          params.put("smsId", smsId);
          params.put("encrypt", encrypt);
              
          String res = null;

          try {
            res = HttpUtil.getWithParams(url3g, params).getBody();
          } catch (Exception e) {
            AisPayment.reportResult(paymentRequest, Client.C_JMT_CONN_ERROR, Messages.PLACEHOLDER, e.getMessage());
            return;
          }

          // Only a body of exactly "true" counts as success. On success the number is saved for
          // later pre-fill and the reply's text goes with C_SUCCESS_SENT.
          if (!res.equals("true")) {
            AisPayment.reportResult(paymentRequest, Client.C_PARAM_WRONG, Messages.PLACEHOLDER, res);

          } else {
            PrefsStore.putString(AisPayment.msisdnKey, msisdn);
            AisPayment.reportResult(paymentRequest, Client.C_SUCCESS_SENT, Messages.PLACEHOLDER, response.toString());
          }
        }
      }
    }
  }

  final AisPayment owner;
}
