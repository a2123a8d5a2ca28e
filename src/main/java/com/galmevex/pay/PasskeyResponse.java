/*
 * Holds the fields of a passkey reply as XmlResponseHandler parses them from XML: code,
 * description, success flag, order reference, transaction ID and passkey. Every field starts as
 * null or false and is set through its setter when the matching element ends.
 */
package com.galmevex.pay;

class PasskeyResponse {
	private String code;
	private boolean success;
	private String description;
	private String orderRef;
	private String transactionId;
	private String passKey;

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setOrderRef(String orderRef) {
		this.orderRef = orderRef;
	}

	public boolean isSuccess() {
		return this.success;
	}

	public String getOrderRef() {
		return this.orderRef;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getTransactionId() {
		return this.transactionId;
	}

	public void setPassKey(String passKey) {
		this.passKey = passKey;
	}

	public String getPassKey() {
		return this.passKey;
	}

	/**
	 * The returned text includes the passkey value.
	 */
	public String toString() {
		return "AisGeneratePasskeyResponse [code=" + this.code
				+ ", description=" + this.description + ", isSuccess="
				+ this.success + ", orderRef=" + this.orderRef
				+ ", transactionId=" + this.transactionId + ", passkey="
				+ this.passKey + "]";
	}
}
