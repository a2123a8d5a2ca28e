/*
 * Sends blocking HTTP requests and reduces each reply to a status code plus a body string, wrapped
 * in SimpleHttpResult. Most methods build a fresh Apache DefaultHttpClient for each call and
 * decode the entity as UTF-8. One GET variant uses HttpURLConnection instead. Both query-string
 * GETs share buildQuery, and postForm form-encodes a map. No state is kept between calls, so the
 * methods can run in any order, but each one blocks the calling thread on network I/O.
 */
package com.galmevex.pay;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

class HttpUtil {
	/**
	 * Non-2xx statuses come back in the result rather than as exceptions; only transport or
	 * protocol failures throw.
	 */
	public static HttpResult httpGet(String url) throws ClientProtocolException,
			IOException {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		HttpResponse response = httpClient.execute(request);
		int code = response.getStatusLine().getStatusCode();
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		return new SimpleHttpResult(code, body);
	}

	/**
	 * SneakyThrows lets the checked IOException from execute or toString escape without a throws
	 * clause, so callers receive it unchecked.
	 */
	@SneakyThrows
	public static HttpResult httpPostJson(String url, String message) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		httppost.setHeader("Accept", "application/json");
		httppost.setHeader("Content-type", "application/json");
		// The explicit UTF-8 charset keeps non-ASCII JSON text intact in the request body.
		StringEntity se = new StringEntity(message, "UTF-8");
		httppost.setEntity(se);

		HttpResponse response = httpclient.execute(httppost);

		HttpEntity entity = response.getEntity();
		int code = response.getStatusLine().getStatusCode();
		String body = EntityUtils.toString(entity, "UTF-8");

		return new SimpleHttpResult(code, body);
	}

	public static HttpResult getWithParamsUrlConnection(String url,
			Map<String, Object> params) throws IOException {
		String queryUrl = buildQuery(url, params);

		// The parameters are already encoded into the URL by buildQuery.
		HttpURLConnection connection = (HttpURLConnection) new URL(queryUrl).openConnection();

		connection.setRequestMethod("GET");

		connection.setRequestProperty("Content-type",
				"text/xml; charset=UTF-8");

		int code = connection.getResponseCode();
		// For statuses of 400 and above the body is only available from the error stream, which
		// can be null; the body then stays empty.
		InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
		StringBuilder body = new StringBuilder();
		if (in != null) {
			// This reader decodes with the platform default charset, while the Apache-based
			// methods force UTF-8.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			char[] b = new char[1024];
			try {
				for (int n; (n = reader.read(b)) != -1;) {
					body.append(b, 0, n);
				}
			} finally {
				// Closing in finally releases the stream even if a read fails partway.
				reader.close();
			}
		}
		connection.disconnect();
		return new SimpleHttpResult(code, body.toString());
	}

	public static HttpResult getWithParams(String url,
			Map<String, Object> params) throws IOException {
		HttpClient httpClient = new DefaultHttpClient();

		String queryUrl = buildQuery(url, params);

		HttpGet request = new HttpGet(queryUrl);
		HttpResponse response = httpClient.execute(request);
		int code = response.getStatusLine().getStatusCode();
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		return new SimpleHttpResult(code, body);
	}

	public static HttpResult postForm(String url,
			Map<String, Object> parameters) throws IOException {
		HttpClient httpClient = new DefaultHttpClient();

		// The list is presized to the map size, and a null map yields an empty form body.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>(
				parameters == null ? 0 : parameters.size());
		if (parameters != null) {
			for (Map.Entry<String, Object> entry : parameters.entrySet()) {
				Object value = entry.getValue();
				// Entries with null values are dropped rather than sent as empty fields.
				if (value != null) {
					pairs.add(new BasicNameValuePair(entry.getKey(), value.toString()));
				}
			}
		}
		HttpPost request = new HttpPost(url);
		request.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		HttpResponse response = httpClient.execute(request);
		int code = response.getStatusLine().getStatusCode();
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		return new SimpleHttpResult(code, body);
	}

	@SneakyThrows
	private static String buildQuery(String url, Map<String, Object> params) {
		StringBuilder sb = new StringBuilder(url).append("?1=1");
		if (params != null) {
			String name;
			Object value;
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				name = entry.getKey();
				value = entry.getValue();
				// Null values are skipped; values are URL-encoded as UTF-8 while names are
				// appended as given.
				if (value != null)
					sb.append("&").append(name).append("=")
							.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
			}
		}
		return sb.toString();
	}
}
