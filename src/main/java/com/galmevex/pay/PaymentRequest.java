/*
 * Carries one payment's inputs from the caller to the sender: the activity and handler it came
 * from, product, promotion, price, SMS id, transaction id and extra data. All fields are final. A
 * null transaction id or extra data is replaced by "0", so later string building never meets null.
 */
package com.galmevex.pay;

import android.app.Activity;
import android.os.Handler;

class PaymentRequest {
	private final Activity activity;
	private final Handler handler;
	private final int productId;
	private final int promotionId;
	private final String transactionId;
	private final int price;
	private final int smsId;
	private final String extraData;
	private static final String DEFAULT_VALUE = "0";

	public PaymentRequest(Activity activity, Handler handler, int productId,
			int promotionId, String transactionId, int price, int smsId,
			String extraData) {
		this.activity = activity;
		this.handler = handler;
		this.productId = productId;
		this.promotionId = promotionId;
		this.transactionId = (transactionId == null ? DEFAULT_VALUE : transactionId);
		this.price = price;
		this.smsId = smsId;
		this.extraData = (extraData == null ? DEFAULT_VALUE : extraData);
	}

	public Activity getActivity() {
		return this.activity;
	}

	public Handler getHandler() {
		return this.handler;
	}

	public int getProductId() {
		return this.productId;
	}

	public int getPromotionId() {
		return this.promotionId;
	}

	public String getTransactionId() {
		return this.transactionId;
	}

	public int getPrice() {
		return this.price;
	}

	public int getSmsId() {
		return this.smsId;
	}

	public String getExtraData() {
		return this.extraData;
	}
}
