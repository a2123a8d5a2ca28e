/*
 * Sends SMS messages and reads SIM and carrier state for SMS-based payment. sendSms first checks
 * for a SIM and for airplane mode, then validates its arguments, then sends through the default
 * SmsManager. The MCC_MNC arrays group operator codes so that callers can match the result of
 * getSimOperatorCode against them with isContainsOf. All members are static and keep no state.
 */
package com.lanveria.pay.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class Easy2PayUtil {
	
	/**
	 * Result codes returned by sendSms and reused by PaymentMethod. They are plain values, not bit
	 * flags, and 0x03 is not used.
	 */
	public final static int SMS_SUCCESS = 0x00;
	public static final int SMS_TEXT_IS_EMPTY = 0x01;
	public static final int SMS_DEST_ADDRESS_IS_EMPTY = 0x02;
	public static final int SMS_FAIL = 0x04;
	public static final int SMS_UNKONW = 0x05;
	public static final int SMS_LOCK = 0x06;
	public static final int SMS_SUPPORT = 0x07;
	/**
	 * Actions of the broadcasts fired when a message is sent and when it is delivered. A receiver
	 * must register for these exact strings to learn the outcome.
	 */
	public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";    
	public static final String DELIVERED_SMS_ACTION ="DELIVERED_SMS_ACTION";
	
	/**
	 * Operator codes in MCC plus MNC form as getSimOperator reports them. They are compared by
	 * exact string equality, so a code with extra characters matches none of them.
	 */
	public static final String[] AIS_MCC_MNC = { "52001", "52003", "52023" };
	public static final String[] DTAC_MCC_MNC = { "52005", "52018" };
	public static final String[] TRUEMOVE_MCC_MNC = { "52000", "52004", "52099" };
	
	/**
	 * Returns SMS_SUCCESS once the messages are handed to SmsManager, not when they are sent or
	 * delivered; those outcomes arrive only as broadcasts. The device checks run first, so a
	 * missing SIM yields SMS_FAIL even when the address or text is also empty.
	 */
	public static int sendSms(Context context, String destinationAddress,String smsText) {
		if (!haveSimCard(context) || getAirplaneMode(context)) {
			return SMS_FAIL;
		}
		if (TextUtils.isEmpty(destinationAddress)) {
			return SMS_DEST_ADDRESS_IS_EMPTY;
		}
		if (TextUtils.isEmpty(smsText)) {
			return SMS_TEXT_IS_EMPTY;
		}

		SmsManager smsManager = SmsManager.getDefault();
		PendingIntent sendPI = PendingIntent.getBroadcast(context, 0, new Intent(SENT_SMS_ACTION), 0);
		PendingIntent mDeliverPI = PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED_SMS_ACTION), 0); 
		
		// Text longer than 70 characters goes through divideMessage, and each part is sent as its
		// own message with the same PendingIntents. divideMessage may still return a single part
		// when the text fits one message.
		if(smsText.length()>70){
			List<String> smsTextList = smsManager.divideMessage(smsText);
			for (String text : smsTextList) {
				smsManager.sendTextMessage(destinationAddress, null, text, sendPI,mDeliverPI);
			}
		}else{
			smsManager.sendTextMessage(destinationAddress, null, smsText, sendPI,mDeliverPI);
		}
		
		return SMS_SUCCESS;
	}
 
	/**
	 * Every SIM state except ABSENT counts as present, so a locked or not-ready SIM passes this
	 * check.
	 */
	public static boolean haveSimCard(Context context) {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
	}
	
	public static boolean getAirplaneMode(Context context) {
		// The setting is read with a default of 0, so a missing value counts as airplane mode off.
		int isAirplaneMode = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		return isAirplaneMode == 1;
	}
	
	/**
	 * Keeps only the text before the first comma, so "52001,52005" gives "52001". A null operator
	 * becomes an empty string, which matches none of the MCC_MNC arrays.
	 */
	public static String getSimOperatorCode(Context context) {
		
		TelephonyManager tmManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String simCode = tmManager.getSimOperator();
		if (simCode == null) {
			simCode = "";
		} else {
			String[] arry = simCode.split(",");
			simCode = arry[0];
		}
		return simCode;
	}
	
	/**
	 * Compares with equals through a list view of the array. The boxed Boolean is unboxed by
	 * callers.
	 */
	public static <T> Boolean isContainsOf(T[] src, T elem) {
		return Arrays.asList(src).contains(elem);
	}
	
	/**
	 * Opens the SMS composer prefilled with content, so the user sends the message. Any exception,
	 * such as no activity handling the intent, is swallowed and the caller gets no signal.
	 */
	public static void toSendSMSActivity(Context context, Uri uri,String content) {
		try {
			Intent it = new Intent(Intent.ACTION_SENDTO,uri);
			it.putExtra("sms_body", content);
			context.startActivity(it);
		} catch (Exception e) {
			return;
		}
	}
	
	/**
	 * For an absent or locked SIM this returns a status phrase instead of a name. PaymentMethod
	 * matches these exact phrases, so rewording them changes its result codes.
	 */
	public static String getOperatorName(Context c) {
		String operator = "UNKNOW REASON";
		TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			return telephonyManager.getNetworkOperatorName();
		} else if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			return "HAVE NO SIM CARD";
		} else if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_NETWORK_LOCKED) {
			return "SIM CARD HAVA BE LOCKED";
		} else if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_PIN_REQUIRED) {
			return "SIM CARD HAVA BE LOCKED";
		} else if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_PUK_REQUIRED) {
			return "SIM CARD HAVA BE LOCKED";
		}
		// Other SIM states reach this point. The name is used only when it contains a comma and
		// its first piece is not the text null, so "X,Y" gives "X". Otherwise the method returns
		// UNKNOW REASON.
		String str = telephonyManager.getNetworkOperatorName();
		if (str != null) {
			String[] arry = str.split(",");
			if (arry.length > 1 && !(arry[0]).equals("null")) {
				operator = arry[0];
			}
		}
		return operator;
	}

	
}
