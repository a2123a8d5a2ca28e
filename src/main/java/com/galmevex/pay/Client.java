/*
 * Static entry point and shared state for payments. init must run first: it builds the progress
 * dialog, reads the installation id and detects the operator from the subscriber id, then takes
 * product and promotion ids from the name of a ".ref" asset; only if that succeeds does it set
 * isInitialized. pay then builds a PaymentRequest and dispatches it by operatorId, and every flow
 * reports back through sendResult as a Message to the caller's Handler. All state is static, so it
 * holds one activity and one configuration at a time.
 */
package com.galmevex.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

public class Client {

  static String getDeviceId() {
    return deviceId;
  }

  private static String deviceId;

  /**
   * Kept so setProcessing can post UI work from background threads.
   */
  private static Activity activity;

  public final static int OPERATOR_UNKNOWN = 0;

  public final static int OPERATOR_TDP = 1;

  public final static int OPERATOR_AIS = 2;

  public final static int OPERATOR_DTAC = 3;

  /**
   * RESULT_* values go into Message.what and the detailed C_* codes into arg2. C_SUCCESS and
   * RESULT_FAIL share the value 200, so a handler must read the two fields separately.
   */
  public final static int RESULT_SUCCESS = 100;

  public final static int RESULT_FAIL = 200;

  public final static int RESULT_ERROR = 300;

  public final static int C_SUCCESS = 200;

  public final static int C_SUCCESS_SENT = 201;

  public final static int C_PARAM_WRONG = 400;

  public final static int C_PARAM_AUTH_FAIL = 401;

  public final static int C_JMT_INNER_ERROR = 500;

  public final static int C_JMT_CONN_ERROR = 501;

  public final static int C_JMT_OPERATOR_ERROR = 502;

  public final static int C_OPERATOR_ERROR = 600;

  public final static int C_OPERATOR_NOT_ENOUGH = 601;

  public final static int C_OPERATOR_WRONG_USER_STATE = 602;
  
  public final static int C_USER_CANCEL = 603;


  private static final String tag = Client.class.getSimpleName();

  static boolean isInitialized() {
    return isInitialized;
  }

  /**
   * Set only by a successful init; pay checks it before dispatching.
   */
  private static boolean isInitialized = false;

  /**
   * Stays -1 until parseRefFile accepts a file name.
   */
  private static int productId = -1;

  private static int promotionId = -1;

  static ProgressDialog progressDialog;

  static boolean processing = false;
  
  private static int operatorId = 0; 

  /**
   * Worker threads call this, which works because the dialog task is posted with runOnUiThread. It
   * needs init to have set activity.
   */
  static void setProcessing(boolean processing) {
    Client.processing = processing;
    Client.activity.runOnUiThread(new DialogToggleTask());
  }

  /**
   * Maps the detailed code onto the message's what: 200 and 201 become 100 (RESULT_SUCCESS), 500
   * becomes 300 (RESULT_ERROR), and any other code keeps 200 (RESULT_FAIL). arg1 is always 3, arg2
   * carries the detailed code, and obj is the raw fmt, not the formatted text. The operator only
   * reaches the log.
   */
  static void sendResult(PaymentRequest paymentRequest, int operator, int result, String fmt,
      Object... args) {
    Handler handler = paymentRequest.getHandler();
    
    int ret = RESULT_FAIL;

    // With no handler, nothing is sent and the caller never gets this result.
    if (paymentRequest != null && handler != null) {
      final String message = Messages.format(fmt, args);
      Log.d(tag, operator + " result:code" + result + ", msg:" + message);

      if (result == Client.C_SUCCESS || result == Client.C_SUCCESS_SENT) {
        ret = RESULT_SUCCESS;
      } else if (result == Client.C_JMT_INNER_ERROR) {
        ret = RESULT_ERROR;
      }
      handler.sendMessage(handler.obtainMessage(ret, 3, result, fmt));
    }
  }

  private static void showToast(Context context, String message) {
    Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
    toast.show();
  }

  static boolean isWifiConnected(Context context) {
    return NetworkUtil.isWifiConnected(context);
  }

  /**
   * Example: for "1_9999.ref", pos is 1, p=1 and r=9999. A name with no underscore, no ".ref" or
   * non-numeric parts throws, which is caught and leaves -1. Zero or negative values are rejected
   * too. Both ids are updated only when both are positive.
   */
  private static boolean parseRefFile(String file) {
    int p = -1;
    int r = -1;
    boolean rtn = false;

    try {

      int pos = file.indexOf("_");
      p = Integer.parseInt(file.substring(0, pos));
      r = Integer.parseInt(file.substring(pos + 1, file.indexOf(".ref")));
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    if (p > 0 && r > 0) {
      productId = p;
      promotionId = r;

      rtn = true;
    }

    return rtn;
  }

  static int getProductId() {
    return productId;
  }

  static boolean isMobileConnected(Context context) {
    return NetworkUtil.isMobileConnected(context);
  }

  static int getPromotionId() {
    return promotionId;
  }

  /**
   * Returns the first root asset name ending in ".ref", in the order list returns them. It returns
   * null when there is none or the listing fails.
   */
  private static String findRefFileName(Context context) {
  	AssetManager assetManager = context.getAssets();
  	String[] fns = null;
  	try {
      fns = assetManager.list("");
    } catch (IOException e1) {
      e1.printStackTrace();
    }
  	String rtn = null;
  	
  	if(fns != null && fns.length > 0) {
    	for(String fn :fns) {
    		if(fn.endsWith(".ref")) {
    		  rtn = fn;
    			break;
    		}
    	}
    }

  	return rtn;
  }
  
  /**
   * Returns OPERATOR_UNKNOWN when the subscriber id is null or reading it throws, such as a
   * SecurityException. Otherwise the id is matched against fixed prefixes as the inline comments
   * label them, and an id matching no prefix also stays unknown.
   */
  private static int detectOperator(Context context) {
    int rtn = OPERATOR_UNKNOWN;
	String subscriberId = "undefined";
	try {
	  TelephonyManager manager = (TelephonyManager) context
		.getSystemService(Context.TELEPHONY_SERVICE);
	  subscriberId = manager.getSubscriberId();
	  if(subscriberId == null) {
	    return rtn;
	  }
	} catch (Exception ex) {
      return rtn;
	}	
        
    if(subscriberId.startsWith("52005") || subscriberId.startsWith("52018")) { //dtac
      rtn = OPERATOR_DTAC;
    } else if(subscriberId.startsWith("52003") || subscriberId.startsWith("52001") || subscriberId.startsWith("52023")) { //ais
      rtn = OPERATOR_AIS;
    } else if (subscriberId.startsWith("52004") || subscriberId.startsWith("52025") || subscriberId.startsWith("52099")
        || subscriberId.startsWith("52000") || subscriberId.startsWith("52002")) { //tdp
      rtn = OPERATOR_TDP;
    }
    return rtn;
  }
  
  public static int getOperator() {
    return operatorId;
  }
  
  /**
   * Call it on the UI thread before pay, since it creates a ProgressDialog and may show a toast.
   * It returns false when the ref file is missing or malformed. PrefsStore is initialized only on
   * the success branch, so its users need a successful init first.
   */
  public static boolean init(Activity activity) {
    Client.activity = activity;
    progressDialog = new ProgressDialog(Client.activity);
    progressDialog.setMessage(Messages.LOADING);
    progressDialog.setCancelable(false);

    deviceId = InstallationId.getInstallationId(activity);
    
    operatorId = detectOperator(activity);
    Log.i(tag, "operatorId=" + operatorId);
    
    boolean rtn = false;
    String refFileName = findRefFileName(activity);

    if (refFileName == null) {
      showToast(activity, "assets directory must have XXX_XXX.ref file");
    } else {
      if(!parseRefFile(refFileName)) {
        showToast(activity, "ref file should like 1_9999.ref");
      } else {
        PrefsStore.init(activity);
        
        Log.i(tag, "productId=" + productId + ", promotionId=" + promotionId);
        isInitialized = true;
        rtn = true;
      }
    }

    return rtn;
  }

  /**
   * The outcome arrives later through the handler. The return value is false only when not
   * initialized or the operator is unknown; OPERATOR_TDP reports an unsupported operator but
   * returns true.
   */
  public static boolean pay(Activity activity, Handler handler, String transactionId, int price,
      int smsId, String extraData) {
    PaymentRequest paymentRequest =
        new PaymentRequest(activity, handler, productId,
          promotionId, transactionId, price, smsId, extraData);

    boolean rtn = true;
    // This check comes before the handler null check, so a null handler throws only once
    // initialized.
    if (!isInitialized) {
      sendResult(paymentRequest, OPERATOR_UNKNOWN, C_JMT_INNER_ERROR, Messages.UNSUPPORTED_OPERATOR);
      rtn = false;
    } else {
      if (handler == null) {
        throw new NullPointerException("handler should not be null");
      }
      switch(operatorId) {
      case OPERATOR_TDP:
        sendResult(paymentRequest, OPERATOR_UNKNOWN, C_JMT_OPERATOR_ERROR, Messages.UNSUPPORTED_OPERATOR);
        break;

      case OPERATOR_AIS:
        new AisPayment().execute(paymentRequest);
        break;

      case OPERATOR_DTAC:
        new SmsPaymentSender().sendAsync(paymentRequest);
        break;

      default:
        sendResult(paymentRequest, OPERATOR_UNKNOWN, C_JMT_OPERATOR_ERROR, Messages.UNSUPPORTED_OPERATOR);
        rtn = false;
      }
    }

    return rtn;
  }
}
