/*
 * Runs one carrier payment for the OPERATOR_AIS path. execute picks a flow from the network state.
 * On mobile data, a background PasskeyVerifyTask calls requestPasskey, a SOAP request whose XML
 * reply XmlResponseHandler parses, and then submits the result. On Wi-Fi, a phone-number dialog
 * leads through PhoneSubmitListener and PhoneSubmitTask to showOtpDialog and then the OTP submit.
 * With neither network, it reports a connection error. Every listener and task keeps a reference
 * back to this instance to reach its helpers, and all outcomes go to Client.sendResult through
 * reportResult.
 */
package com.galmevex.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.xml.sax.SAXException;

/**
 * 
 * @category ais payment
 * 
 */
class AisPayment {

  static final String msisdnKey = "ais_msisdn";

  /**
   * SimpleDateFormat is not thread-safe and this instance is shared by all threads, so
   * requestPasskey locks on it while formatting. The pattern yields 18 digits, with milliseconds
   * padded to four.
   */
  private static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSSS");

  static final String tag = AisPayment.class.getSimpleName();

  /**
   * The hint starts as GONE, so it takes no space until a listener shows it after bad input. Both
   * views get 20 px side margins and 5 px top and bottom margins. The caller creates the views and
   * keeps references to them so its listeners can read the input and change the hint.
   */
  private View buildInputLayout(Context ctx, TextView hint, EditText phone) {
    LinearLayout layout = new LinearLayout(ctx);
    layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.FILL_PARENT));
    layout.setOrientation(LinearLayout.VERTICAL);

    LinearLayout.LayoutParams hintLayout =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    hintLayout.setMargins(20, 5, 20, 5);

    hint.setLayoutParams(hintLayout);
    hint.setVisibility(View.GONE);
    hint.setTextColor(Color.WHITE);

    layout.addView(hint);

    LinearLayout.LayoutParams editLayout =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    editLayout.setMargins(20, 5, 20, 5);

    phone.setLayoutParams(editLayout);
    layout.addView(phone);

    return layout;
  }

  /**
   * The whole stream is parsed into the handler, and the result is whatever the handler collected.
   * Parse and I/O errors are thrown to requestPasskey, which catches them.
   */
  private PasskeyResponse parsePasskey(InputStream is) throws IOException,
      ParserConfigurationException, SAXException {
    XmlResponseHandler responseHandler = new XmlResponseHandler(this);

    SAXParserFactory sf = SAXParserFactory.newInstance();

    SAXParser parser = sf.newSAXParser();
    parser.parse(is, responseHandler);

    return responseHandler.getResult();
  }

  /**
   * Returns the "tsId" string member of a top-level JSON object. Any failure, such as null input,
   * a top-level value that is not an object (ClassCastException) or a missing key, is logged and
   * gives null, which PhoneSubmitTask reports as a wrong response.
   */
  String parseTsId(String json) {
    String rtn = null;
    
    try {
	    JSONObject jsonObject = (JSONObject) new JSONTokener(json).nextValue();
	    rtn = jsonObject.getString("tsId");
    } catch (Exception ex) {
    	Log.e(tag, "get tsId from service", ex);
    }
    
    return rtn;
  }
  
  /**
   * Must run on the UI thread; PasskeyShowTask posts it there. The dialog is not cancelable, so
   * back does not close it, and it ends only through OK (OtpDialogListener, which gets the code,
   * phone and tsId) or Cancel (OtpCancelListener).
   */
  final void showOtpDialog(Context ctx, PaymentRequest paymentRequest, String phone, String tsId) {
    final AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);

    dialog.setTitle(Messages.OTP_TITLE);
    final TextView hint = new TextView(ctx);
    EditText password = new EditText(ctx);

    dialog.setCancelable(false);
    dialog.setView(buildInputLayout(ctx, hint, password));

    dialog.setPositiveButton(Messages.OK, new OtpDialogListener(this, password, hint, paymentRequest, phone, tsId));
    dialog.setNegativeButton(Messages.CANCEL, new OtpCancelListener(this, paymentRequest));

    AlertDialog alert = dialog.create();
    alert.show();
  }

  /**
   * setDoOutput makes this a POST of a generatePasskey SOAP envelope. It returns null when the
   * status is not 200 or 201, or when any exception is thrown; otherwise it returns the parsed
   * reply.
   */
  PasskeyResponse requestPasskey() {
    PasskeyResponse rtn = null;
    String surl = ServerUrls.getAisGatewayUrl();
    PrintWriter pw = null;
    InputStream is = null;
    try {

      URL url = new URL(surl);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setDoOutput(true);
      // The connect timeout is 30 000 ms; no read timeout is set here.
      conn.setConnectTimeout(30 * 1000);
      conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
      conn.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
      conn.setRequestProperty("SOAPAction", "");

      pw = new PrintWriter(conn.getOutputStream());
      pw.write("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
          + "xmlns:ws=\"http://ws.sso.gsso/\">");
      pw.write("<soapenv:Header/>");
      pw.write("<soapenv:Body>");
      pw.write("<ws:generatePasskey>");

      // msisdn is sent empty, and the transaction id is the current timestamp from dateFormat.
      pw.write("<msisdn></msisdn>");
      synchronized (dateFormat) {
        pw.write("<transactionID>" + dateFormat.format(new Date()) + "</transactionID>");
      }
      pw.write("<service>DirectCharging</service>");
      pw.write("<orderName></orderName>");
      pw.write("<orderRef></orderRef>");
      pw.write("</ws:generatePasskey>");
      pw.write("</soapenv:Body>");
      pw.write("</soapenv:Envelope>");
      // The body must be complete and closed before getResponseCode sends the request and waits
      // for the status.
      pw.flush();
      pw.close();

      final int code = conn.getResponseCode();
      // Only 200 and 201 count as success. On other codes the error stream is opened only so that
      // finally closes it.
      boolean ok = code == 200 || code == 201;

      if (ok) {
        is = conn.getInputStream();
      } else {
        is = conn.getErrorStream();
      }

      if (!ok) {
        Log.w(tag, "generate passKey ,status code:" + code);
      } else {
        // The decoder follows Content-Encoding: "gzip" wraps the stream in GZIPInputStream,
        // "deflate" in InflaterInputStream, and any other or null value is read as is.
        String encoding = conn.getContentEncoding();
        rtn = parsePasskey("gzip".equals(encoding) ? new GZIPInputStream(is)
            : "deflate".equals(encoding) ? new InflaterInputStream(is) : is);
      }

    } catch (Exception ex) {
      // A failure leaves rtn null, which PasskeyVerifyTask treats as no response.
      Log.e(tag, ex.getMessage(), ex);
    } finally {
      // Covers an exception thrown before the close inside the try.
      if (pw != null) {
        pw.close();
      }

      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
        }
      }
    }

    return rtn;
  }
  
  /**
   * The passkey and HTTP calls block, so they run on a new thread rather than the UI thread.
   */
  private void startPaymentTask(PaymentRequest paymentRequest) {
    new Thread(new PasskeyVerifyTask(this, paymentRequest)).start();
  }
  
  /**
   * Tags every result from these flows with OPERATOR_AIS.
   */
  static void reportResult(PaymentRequest paymentRequest, int result, String fmt, Object... args) {
    Client.sendResult(paymentRequest, Client.OPERATOR_AIS, result, fmt, args);
  }
  
  /**
   * True for null, empty and whitespace-only strings, e.g. "  ".
   */
  boolean isBlank(String s) {
    return s == null || "".equals(s.trim());
  }
  
  /**
   * Pre-fills the number saved under msisdnKey after an earlier successful submit. It needs
   * PrefsStore to be initialized, which only a successful Client.init does.
   */
  private void showMsisdnDialog(PaymentRequest paymentRequest) {
    Activity activity = paymentRequest.getActivity();
    final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

    dialog.setTitle(Messages.PHONE_TITLE);
    final TextView hint = new TextView(activity);
    EditText phone = new EditText(activity);
    String storedPhone = PrefsStore.getString(msisdnKey, null);
    
    if(storedPhone != null && !"".equals(storedPhone.trim())) {
      phone.setText(storedPhone);
    }
    
    dialog.setCancelable(false);
    dialog.setView(buildInputLayout(activity, hint, phone));

    dialog.setPositiveButton(Messages.OK, new PhoneSubmitListener(this, phone, hint, paymentRequest, activity));
    dialog.setNegativeButton(Messages.CANCEL, new PhoneCancelListener(this, paymentRequest));

    AlertDialog alert = dialog.create();
    alert.show();
  }
  
  /**
   * Mobile data is checked first, so when both checks report a connection the passkey flow runs
   * without asking the user for a number.
   */
  public void execute(PaymentRequest paymentRequest) {

    if (Client.isMobileConnected(paymentRequest.getActivity())) {
      startPaymentTask(paymentRequest);
    } else if (Client.isWifiConnected(paymentRequest.getActivity())) {
      showMsisdnDialog(paymentRequest);
    }
    else {
      reportResult(paymentRequest, Client.C_JMT_CONN_ERROR, Messages.NET_STATE_ERROR);
    }
  }
}
