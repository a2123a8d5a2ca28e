/*
 * Starts in-app payments by three routes and reports outcomes through OnResultListener.
 * payForByEasy2Pay maps a product code to a price code, checks the SIM and operator, then texts a
 * short number built from both; it returns an Easy2PayUtil code. payForBy12Call and
 * payForByPsysbuy instead show a reused AlertDialog that holds a MobileWebPay page or a PaySbuyUI
 * form. The listener field is shared and overwritten by each dialog call, so only the latest
 * caller receives results.
 */
package com.lanveria.pay.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager.LayoutParams;

import com.jalvolor.paysbuylib.PaySbuyUI;

public class PaymentMethod {
	/**
	 * Codes passed to getResultCode by the dialog flows. payForByEasy2Pay returns Easy2PayUtil
	 * codes instead.
	 */
	public final static int PAY_SUCCESS = 0;
	public final static int PAY_FAILE = -1;

	private OnResultListener listener;
	private AlertDialog dialogpaysbuy;
	private AlertDialog dialog12call;
	private PaySbuyUI paysbuyUI;
	private MobileWebPay mwp;
	
	/**
	 * Prefixes that set12CallListener checks. A page whose URL starts with neither produces no
	 * callback.
	 */
	public static String paypal_success = "http://pay.shop.example/android/success.php";
	public static String paypal_fail = "http://pay.shop.example/android/fail.php";


	public PaymentMethod() {
	}
	
	public int payForByEasy2Pay(Context context, String str_Easy2Pay_orderid,
			String str_Easy2Pay_covdata) {
		// 0x00 SUCCESS, 0x04 NO SIM CARD, 0x06 LOCK, 0x05 UNKNOW REASON, 0x07 NO SUPPORT
		int Easy2Pay_type = -1;
		String str2 = "";// price code, later prefixed with the service number 42105 or 42100
		int cd_case_id = 1;
		int Flag = cd_case_id;

		// An unknown covdata leaves str2 empty, so the number is just the service prefix. For
		// example, covdata 60875 gives 14, and an AIS_MCC_MNC SIM then texts 4210514.
		if (str_Easy2Pay_covdata.equals("60875")) {
			str2 = "14";
		} else if (str_Easy2Pay_covdata.equals("60874")) {
			str2 = "09";
		} else if (str_Easy2Pay_covdata.equals("60873")) {
			str2 = "04";
		}
		{
			// The status phrases from getOperatorName map straight to SMS_LOCK, SMS_FAIL or
			// SMS_UNKONW. Any other text is taken as an operator name and falls through to the
			// code check.
			String operator_name = Easy2PayUtil.getOperatorName(context)
					.toUpperCase();

			if (operator_name.contains("BE LOCKED")) {
				Easy2Pay_type = Easy2PayUtil.SMS_LOCK; // SIM CARD HAVA BE LOCKED
			} else if (operator_name.contains("NO SIM CARD")) {
				Easy2Pay_type = Easy2PayUtil.SMS_FAIL; // NO SIM CARD
			} else if (operator_name.contains("UNKNOW REASON")) {
				Easy2Pay_type = Easy2PayUtil.SMS_UNKONW; // UNKNOW REASON
			} else {
				String simOperatorCode = Easy2PayUtil.getSimOperatorCode(context);
				
				// Only SIMs whose code is in one of the three arrays are billed. Any other SIM
				// returns SMS_SUPPORT without sending.
				if (!Easy2PayUtil.isContainsOf(Easy2PayUtil.AIS_MCC_MNC, simOperatorCode)
						&& !Easy2PayUtil.isContainsOf(Easy2PayUtil.DTAC_MCC_MNC,simOperatorCode)
						&& !Easy2PayUtil.isContainsOf(Easy2PayUtil.TRUEMOVE_MCC_MNC,
										simOperatorCode)) {
					// not AIS, DTAC or TrueMove
					Easy2Pay_type = Easy2PayUtil.SMS_SUPPORT; // NO SUPPORT TYPE
					return Easy2Pay_type;
				}
				String content = "4014 " + str_Easy2Pay_orderid;
				// With Flag 1 the prefix follows the SIM: AIS_MCC_MNC codes get 42105 and the
				// other two arrays get 42100. The result of sendSms becomes the return value.
				if (Flag == 1) {
					if (Easy2PayUtil.isContainsOf(Easy2PayUtil.AIS_MCC_MNC,simOperatorCode)) {
						str2 = "42105" + str2;
					} else if (Easy2PayUtil.isContainsOf(Easy2PayUtil.DTAC_MCC_MNC,simOperatorCode)
							|| Easy2PayUtil.isContainsOf(Easy2PayUtil.TRUEMOVE_MCC_MNC,simOperatorCode)) {
						str2 = "42100" + str2;
					}
					Easy2Pay_type = Easy2PayUtil.sendSms(context,str2, content);
				} else if (Flag == 2) {
					str2 = "42105" + str2;
					Easy2PayUtil.sendSms(context, str2, content);

				} else if (Flag == 3) {
					str2 = "42100" + str2;
					Easy2PayUtil.sendSms(context, str2, content);
				
				} else if (Flag == 4) {
					str2 = "42105" + str2;
					Easy2PayUtil.toSendSMSActivity(context, Uri.parse("smsto:"+ str2), content);
				
				} else if (Flag == 5) {
					str2 = "42100" + str2;
					Easy2PayUtil.toSendSMSActivity(context, Uri.parse("smsto:"+ str2), content);
				}
			}
		}
		return Easy2Pay_type;
	}
	
	/**
	 * The MobileWebPay is rebuilt on every call, and its listener is attached before setValues
	 * loads the page, so the first finished page already reaches this listener.
	 */
	public void payForBy12Call(Context context, String URL,OnResultListener listener){
		this.listener = listener;
		mwp = null;
		mwp = new MobileWebPay(context,URL,"");
		set12CallListener();
		
		// The dialog is created once and reused. If it is already showing, the new page is built
		// but not shown.
		if (dialog12call == null) {
			dialog12call = new AlertDialog.Builder(context).create();
		}
		if (dialog12call == null || !dialog12call.isShowing()) {
			dialog12call.setView(mwp.vPopupWindow);
			mwp.setValues();
			dialog12call.show();
			// Clearing FLAG_ALT_FOCUSABLE_IM after show lets the soft keyboard open for input
			// fields inside the dialog.
			dialog12call.getWindow().clearFlags(
					LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog12call.setCanceledOnTouchOutside(false);
		}
	}

	public void payForByPsysbuy(Context context, String str_paysbuy_covdata,
			String str_paysbuy_orderid,OnResultListener listener) {

		// An unknown code leaves Monetary at 0, and that amount is still passed to PaySbuyUI.
		int Monetary = 0;

		if (str_paysbuy_covdata.equals("60886")) {
			Monetary = 10000;
		} else if (str_paysbuy_covdata.equals("60885")) {
			Monetary = 5000;
		} else if (str_paysbuy_covdata.equals("60884")) {
			Monetary = 2000;
		} else if (str_paysbuy_covdata.equals("60883")) {
			Monetary = 1000;
		} else if (str_paysbuy_covdata.equals("60882")) {
			Monetary = 500;
		}
		paysbuyUI = null;
		this.listener = listener;
		paysbuyUI = new PaySbuyUI(context);
		setPaySbuyListener();
		if (dialogpaysbuy == null) {
			dialogpaysbuy = new AlertDialog.Builder(context).create();
		}
		if (dialogpaysbuy == null || !dialogpaysbuy.isShowing()) {
			dialogpaysbuy.setView(paysbuyUI.layout);
			dialogpaysbuy.show();
			paysbuyUI.setDataForXML(getData(str_paysbuy_orderid, Monetary));
			dialogpaysbuy.getWindow().clearFlags(
					LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialogpaysbuy.setCanceledOnTouchOutside(false);
		}

	}

	/**
	 * The same amount goes into amt and paypal_amt as decimal text, so Monetary 500 gives "500".
	 * The opt_ fields are always empty.
	 */
	private Bundle getData(String str_paysbuy_orderid, int Monetary) {
		Bundle data = new Bundle();
		data.putString("inv", str_paysbuy_orderid);
		data.putString("itm", "GAMESHOP");
		data.putString("amt", (Monetary) + "");
		data.putString("paypal_amt", (Monetary) + "");
		data.putString("method", "1");
		// language
		data.putString("language", "T");

		data.putString("opt_name", "");
		data.putString("opt_email", "");
		data.putString("opt_mobile", "");
		data.putString("opt_address", "");
		data.putString("opt_detail", "");
		return data;
	}

	/**
	 * Must run after paysbuyUI is replaced. Both callbacks read the listener field only when they
	 * fire, so a later payment call redirects the results of an older form.
	 */
	public void setPaySbuyListener(){
		paysbuyUI.setListenerPaySbuy(new PaySbuyUI.onListernerPaySbuy(){
			@Override
			public void sucess(Bundle result) {
				listener.getResultCode(PAY_SUCCESS);
			}
			@Override
			public void error(String errorString) {
				listener.getResultCode(PAY_FAILE);
			}
		});
	}
	
    public void set12CallListener(){
    	mwp.setListener12CAll(new MobileWebPay.onListerner12Call(){
			@Override
			public void onResultState(String url) {
				// startsWith also matches these pages when they carry query strings.
				if(url.startsWith(paypal_success)){
					listener.getResultCode(PAY_SUCCESS);
				}else if(url.startsWith(paypal_fail)){
					listener.getResultCode(PAY_FAILE);
				}
			}
    	});
    }

    public interface OnResultListener{
		public void getResultCode(int resultcode);
	}
}
