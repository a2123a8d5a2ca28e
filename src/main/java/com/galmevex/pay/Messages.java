/*
 * Holds the fixed user-facing texts (dialog titles, hints and button labels, in Thai) and the
 * result messages reported with payment outcomes. Result messages may contain "{}" placeholders,
 * which format fills in.
 */
package com.galmevex.pay;

class Messages {
	public static final String PHONE_TITLE = "กรุณาใส่เบอร์โทรศัพท์";
	public static final String OTP_TITLE = "กรุณาใส่รหัสที่ได้รับจากข้อความ";
	public static final String OK = "ตกลง";
	public static final String CANCEL = "ยกเลิก";
	public static final String PHONE_HINT = "ตัวอย่างเช่น : 66123456789";
	public static final String OTP_HINT = "ตัวอย่างรูปแบบการใส่รหัส : 1234";
	public static final String LOADING = "กำลังโหลด";
	public static final String SDK_NOT_INIT = "sdk has not init";

	/**
	 * This is the marker that format replaces; used alone as a message, it becomes just the first
	 * argument.
	 */
	public static final String PLACEHOLDER = "{}";
	public static final String SUCCESS = "Success";
	public static final String SMS_DESTINATION_ERROR = "get sms destination error for price: {}";
	public static final String NOT_GOOD_RESPONSE = "NOT GOOG RESPONSE FOR MSISDN";
	public static final String NOT_GOOD_MSISDN = "NOT GOOG MSISDN : {}";
	public static final String NET_STATE_ERROR = "please check net state";
	public static final String MESSAGE_SENT = "message sent";
	public static final String REQUEST_SENT = "request sent";
	public static final String MESSAGE_SENT_FAIL = "message sent fail";
	public static final String PARAMS_INVALID = "return params not right";
	public static final String USER_CANCEL = "User Cancel";
	public static final String UNSUPPORTED_OPERATOR = "unsupported operator";

	/**
	 * Replaces each "{}" in turn with String.valueOf of the next argument, and stops once none
	 * remain. Extra arguments are therefore ignored, and missing ones leave "{}" in place. For
	 * example, format(SMS_DESTINATION_ERROR, 25) gives "get sms destination error for price: 25".
	 */
	public static String format(String message, Object... args) {
		String ret = message;
		for (Object arg : args) {
			if (!(ret.contains(PLACEHOLDER)))
				return ret;
			ret = ret.replaceFirst("\\{\\}", String.valueOf(arg));
		}
		return ret;
	}
}
