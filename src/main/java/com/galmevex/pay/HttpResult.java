/*
 * Pairs a response's status code with its body text, as the HttpUtil methods return it.
 */
package com.galmevex.pay;

public interface HttpResult {
	int getStatusCode();

	String getBody();
}
