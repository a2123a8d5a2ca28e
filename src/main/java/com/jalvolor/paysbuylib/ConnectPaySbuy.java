/*
 * Posts a SOAP envelope with HttpURLConnection and reads the whole reply as a UTF-8 string. Any
 * exception, and any status other than 200, ends in null rather than a thrown error, so callers
 * get null for every kind of failure.
 */
package com.jalvolor.paysbuylib;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConnectPaySbuy {
	/**
	 * Posts the SOAP request and returns the response body, or null when the call fails or the
	 * server does not answer 200. The SOAPAction is the namespace and name of the body's element.
	 * */
	public String getResponseByXML(String url, String xml)
	{
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The action comes from the first element after a Body tag that carries an unprefixed
			// xmlns. For "<soap:Body><Pay xmlns="ns/">" the header is "ns/Pay" in quotes, because
			// namespace and name are joined with no separator. With no match, no SOAPAction header
			// is sent.
			Matcher action = Pattern.compile("Body>\\s*<(\\w+) xmlns=\"([^\"]*)\"").matcher(xml);
			if(action.find())
			{
				conn.setRequestProperty("SOAPAction", "\"" + action.group(2) + action.group(1) + "\"");
			}
			OutputStream out = conn.getOutputStream();
			out.write(xml.getBytes("UTF-8"));
			out.close();
			if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			// read blocks until data arrives and returns -1 at end of stream, so the loop copies
			// the whole body.
			while((length = in.read(buffer)) > 0)
			{
				body.write(buffer, 0, length);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
