package com.galmevex.pay;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs on a worker thread after a valid OTP. It signs the number, tsId, code, reference id,
 * transaction id, device id and smsId, and sends them with the signature to the Wi-Fi request URL.
 * A body of exactly "true" means the request was accepted: the number is saved for the next
 * pre-fill and C_SUCCESS_SENT is reported. The progress flag is set before the request and cleared
 * in finally, on every path.
 */
class OtpSubmitTask implements Runnable {

  private final PaymentRequest paymentRequest;

  private final String msisdn;

  private final String tsId;

  private final String otpPwd;

  OtpSubmitTask(OtpDialogListener owner, PaymentRequest paymentRequest, String msisdn,
      String tsId, String otpPwd) {
    this.owner = owner;
    this.paymentRequest = paymentRequest;
    this.msisdn = msisdn;
    this.tsId = tsId;
    this.otpPwd = otpPwd;
  }

  @Override
  public void run() {
    Client.setProcessing(true);
    PaymentReference paymentReference =
        new PaymentReference(Client.OPERATOR_AIS, paymentRequest.getProductId(),
          Client.OPERATOR_AIS, paymentRequest.getPrice(), paymentRequest.getPromotionId());

    final String deviceId = Client.getDeviceId();
    final String referenceId = paymentReference.toReferenceString();
    final String transactionId = paymentRequest.getTransactionId();

    final int smsId = paymentRequest.getSmsId();
    // Signer gets referenceId before transactionId and smsId as a String. PasskeyVerifyTask passes
    // these in the other order and smsId as an int, so the two calls are not interchangeable.
    final String encrypt = Signer.buildSignature(this.msisdn, this.tsId, this.otpPwd, referenceId,
        transactionId, deviceId, String.valueOf(smsId));
    String url = ServerUrls.getAisMobileRequestWifiUrl();
    String res = null;

    final Map<String, Object> params = new HashMap<String, Object>();
    params.put("msisdn", msisdn);
    params.put("tsId", tsId);
    params.put("otpPwd", otpPwd);
    params.put("referenceId", referenceId);
    params.put("transactionId", transactionId);
    params.put("deviceId", deviceId);
    params.put("smsId", smsId);
    params.put("encrypt", encrypt);

    try {
      res = HttpUtil.getWithParams(url, params).getBody();
    } catch (Exception e) {
      // A network failure reports C_JMT_CONN_ERROR with the exception message and returns; finally
      // still clears the progress flag.
      AisPayment.reportResult(paymentRequest, Client.C_JMT_CONN_ERROR, Messages.PLACEHOLDER, e.getMessage());
      return;
    } finally {
      Client.setProcessing(false);
    }

    // Any body other than exactly "true", including one with extra whitespace, is reported as
    // C_PARAM_WRONG with the body as its text.
    if (!res.equals("true")) {
      AisPayment.reportResult(paymentRequest, Client.C_PARAM_WRONG, Messages.PLACEHOLDER, res);
    } else {
      PrefsStore.putString(AisPayment.msisdnKey, msisdn);
      AisPayment.reportResult(paymentRequest, Client.C_SUCCESS_SENT, Messages.REQUEST_SENT);
    }
  }

  final OtpDialogListener owner;
}
