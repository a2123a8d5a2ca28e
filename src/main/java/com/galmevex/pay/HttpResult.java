package com.galmevex.pay;

public abstract interface HttpResult {
	public abstract int getStatusCode();

	public abstract String getBody();
}
