/*
 * Static wrapper that passes initialisation and payment calls straight to Client, without checks
 * or state of its own.
 */
package com.lanveria.pay.util;

import android.app.Activity;
import android.os.Handler;

import com.galmevex.pay.Client;

public class JmtPayUtil {
	/**
	 * Values accepted as smsTypeId by pay. They reach Client unchanged, so Client defines what
	 * they mean.
	 */
	public static final int SMS_1_TYPE = 9;
	public static final int SMS_2_TYPE = 10;
	public static final int SMS_3_TYPE = 11;
	public static final int SMS_4_TYPE = 12;
	/** Initializes the jiumutong payment client.
	 * @param activity
	 */
	public static void init(Activity activity) {
		Client.init(activity);
	}
	
	/** Starts a payment through the jiumutong client.
	 * @param context		Activity
	 * @param mHandler		handler passed to the client
	 * @param orderSn 		order number
	 * @param amount 		price
	 * @param smsTypeId 	SMS_1_TYPE or SMS_2_TYPE or SMS_3_TYPE or SMS_4_TYPE
	 * @param productName	product name
	 * @return 			the client's result
	 */
	public static boolean pay(Activity context, Handler mHandler,String orderSn, int amount, int smsTypeId, String productName) {
		// Returns Client's boolean directly. mHandler and the other arguments are passed through
		// untouched.
		return Client.pay(context, mHandler, orderSn, amount, smsTypeId, productName);
	}
	
}
