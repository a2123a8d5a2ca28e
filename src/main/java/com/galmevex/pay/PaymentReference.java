/*
 * Encodes a payment's operator, product, type, price and promotion into a fixed 22-character
 * reference string, and parses such strings back. Each field is left-padded with 'A' to its width:
 * version 1, operator 1, product 3, type 1, price 8, promotion 4 and reserve 4. One constructor
 * builds a reference from numbers for toReferenceString; the other splits a received string with a
 * regex and strips the padding. Instances are immutable.
 */
package com.galmevex.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PaymentReference {
	public static final int OPERATOR_TDP = 1;
	public static final int OPERATOR_AIS = 2;
	public static final int OPERATOR_DTAC = 3;
	public static final int DEFAULT_TYPE = 1;
	private static final int VERSION = 1;
	private static final String PAD_CHAR = "A";
	private final int version;
	private final int operator;
	private final int productId;
	private final int type;
	private final int price;
	private final int promotionId;
	private final String reserve;

	public PaymentReference(int operator, int productId, int type, int price,
			int promotionId) {
		this.version = VERSION;
		this.operator = operator;
		this.productId = productId;
		this.type = type;
		this.price = price;
		this.promotionId = promotionId;
		// The reserve is the last four digits of the clock in milliseconds, from 0 to 9999, so it
		// always fits its 4-character field and varies between references.
		this.reserve = String.valueOf(System.currentTimeMillis() % 10000L);
	}

	public PaymentReference(String referenceId) {
		Pattern pattern = Pattern
				.compile("^(.{1})(.{1})(.{3})(.{1})(.{8})(.{4})(.{4})$");
		Matcher matcher = pattern.matcher(referenceId);
		if (!(matcher.matches())) {
			throw new IllegalArgumentException("referenceId: " + referenceId
					+ " is not right");
		}

		// parseInt throws NumberFormatException if a field holds anything besides padding and
		// digits.
		this.version = Integer.parseInt(stripPadding(matcher.group(1)));
		this.operator = Integer.parseInt(stripPadding(matcher.group(2)));
		this.productId = Integer.parseInt(stripPadding(matcher.group(3)));
		this.type = Integer.parseInt(stripPadding(matcher.group(4)));
		this.price = Integer.parseInt(stripPadding(matcher.group(5)));
		this.promotionId = Integer.parseInt(stripPadding(matcher.group(6)));
		this.reserve = stripPadding(matcher.group(7));
	}

	private String stripPadding(String s) {
		// Removes every 'A', not just the leading ones, which works because padded numbers contain
		// no other letters.
		return s.replaceAll(PAD_CHAR, "");
	}

	private String padLeft(String s, int n) {
		// A value wider than its field is rejected; for example, a 9-digit price in the
		// 8-character price field throws.
		if (s.length() > n) {
			throw new IllegalArgumentException(s + " length can not be more than " + n);
		}

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n - s.length(); ++i) sb.append(PAD_CHAR);
		sb.append(s);
		return sb.toString();
	}

	public String toReferenceString() {
		// Only operators 1, 2 and 3 can be encoded.
		if ((this.operator != OPERATOR_TDP)
				&& (this.operator != OPERATOR_AIS)
				&& (this.operator != OPERATOR_DTAC)) {
			throw new IllegalArgumentException("not support operator");
		}

		String v = padLeft(String.valueOf(this.version), 1);
		String o = padLeft(String.valueOf(this.operator), 1);
		String p = padLeft(String.valueOf(this.productId), 3);
		String t = padLeft(String.valueOf(this.type), 1);
		String price = padLeft(String.valueOf(this.price), 8);
		String prom = padLeft(String.valueOf(this.promotionId), 4);
		String reser = padLeft(this.reserve, 4);
		// For example, operator 3, product 5, type 2, price 25, promotion 7 and reserve "123" give
		// "13AA52AAAAAA25AAA7A123".
		return new StringBuilder(v).append(o).append(p)
				.append(t).append(price).append(prom).append(reser).toString();
	}

	public int getVersion() {
		return this.version;
	}

	public int getOperator() {
		return this.operator;
	}

	public int getProductId() {
		return this.productId;
	}

	public int getType() {
		return this.type;
	}

	public int getPrice() {
		return this.price;
	}

	public int getPromotionId() {
		return this.promotionId;
	}

	public String toString() {
		return "Reference [version=" + this.version + ", operator="
				+ this.operator + ", productId=" + this.productId + ", type="
				+ this.type + ", price=" + this.price + ", promotionId="
				+ this.promotionId + ", reserve=" + this.reserve + "]";
	}
}
