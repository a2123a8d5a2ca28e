/*
 * Starts an in-app payment: it first records a pay report through LanveriaADUtil, then runs the
 * payment method chosen by type on the UI thread. The product ID and the result code, as a string,
 * then go back to native code through nativePayCallBack.
 */
package com.melberen.wc.thailand;

import com.lanveria.admobile.util.LanveriaADUtil;
import com.lanveria.pay.util.PaymentMethod;

import org.cocos2dx.lib.Cocos2dxActivity;

public class WorldCupPurchase {
    public static void purchase(final int type,final String productid, final String value) {
        // The current context must be the worldcup activity, or this cast throws a
        // ClassCastException.
        final worldcup activity = ((worldcup) Cocos2dxActivity.getContext());
        activity.adrpt_params.put("et_id", "5");
        activity.adrpt_params.put("pay_money", "0");// 实际价格
        LanveriaADUtil.pay(activity, activity.adrpt_params);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PaymentMethod paymethod = new PaymentMethod();
                // A type other than 1 or 2 starts no payment and never calls nativePayCallBack.
                switch (type) {
                    case 1:
                        // Easy2Pay returns its code directly, so the result is reported at once on
                        // the UI thread.
                        int code = paymethod.payForByEasy2Pay(activity, value, productid);
                        nativePayCallBack(productid,String.valueOf(code));
                        break;
                    case 2:
                        // 12Call reports its result later through the listener, not as a return
                        // value.
                        paymethod.payForBy12Call(activity, value, new PaymentMethod.OnResultListener() {

                            @Override
                            public void getResultCode(int resultCode) {
                                nativePayCallBack(productid,String.valueOf(resultCode));
                            }
                        });
                    default:
                        break;
                }
            }
        });
    }


    public static native void nativePayCallBack(String productid, String resultCode);
}
