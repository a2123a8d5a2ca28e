/*
 * Joins the elements, each followed by "|", and returns the MD5 hex of the result; for example,
 * ("a", 5) hashes "a|5|".
 */
package com.galmevex.pay;

class Signer {
	public static String buildSignature(Object... elementList) {
		StringBuilder sb = new StringBuilder();
		for (Object s : elementList) {
			sb.append(s).append("|");
		}

		return Md5Util.md5Text(sb.toString());
	}
}
