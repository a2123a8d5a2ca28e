/*
 * Immutable HttpResult that returns the status code and body exactly as they were passed to its
 * constructor.
 */
package com.galmevex.pay;

class SimpleHttpResult implements HttpResult {
	private final int statusCode;
	private final String body;

	SimpleHttpResult(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public int getStatusCode() {
		return this.statusCode;
	}

	public String getBody() {
		return this.body;
	}
}
