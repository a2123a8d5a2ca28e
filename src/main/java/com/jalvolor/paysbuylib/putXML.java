/*
 * Builds the two SOAP request bodies sent to the payment web service. The first is an
 * authentication request that merges merchant fields from the config XML with order fields from a
 * Bundle. The second is a cross-check request that looks up a transaction by invoice. Config
 * values are inserted as read, while caller-supplied values pass through escapeXml first.
 */
package com.jalvolor.paysbuylib;

import android.os.Bundle;

public class putXML {
	/**
	 * Bundle.getString returns null for a missing key, and escapeXml passes null through. String
	 * concatenation then writes the text null into that element. Both return URLs end with the
	 * escaped inv value, so each payment returns to its own page.
	 */
	public static String putXMLAuthen(String config,Bundle data) {
		String xmlString = "<?xml version=\"1.0\" encoding=\"utf-8\"?> "
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" > "
				+ "<soap:Body> "
				+ "<api_paynow_authentication_new xmlns=\"http://tempuri.org/\" >"
				+ "<psbID>"+parseXMLForTag.parse(config, "psbID")+"</psbID> "
				+ "<username>"+parseXMLForTag.parse(config, "username")+"</username> "
				+ "<secureCode>"+parseXMLForTag.parse(config, "secureCode")+"</secureCode> "
				+ "<inv>"+escapeXml(data.getString("inv"))+"</inv> "
				+ "<itm>"+escapeXml(data.getString("itm"))+"</itm> "
				+ "<amt>"+escapeXml(data.getString("amt"))+"</amt> "
				+ "<paypal_amt>"+escapeXml(data.getString("paypal_amt"))+"</paypal_amt> "
				+ "<curr_type>"+parseXMLForTag.parse(config, "curr_type")+"</curr_type> "
				+ "<com>"+parseXMLForTag.parse(config, "com")+"</com> "
				+ "<method>"+escapeXml(data.getString("method"))+"</method> "
				+ "<language>"+escapeXml(data.getString("language"))+"</language> "
				+ "<resp_front_url>"+"http://pay.shop.example/pay_order1.php?pid="+escapeXml(data.getString("inv"))+"</resp_front_url> "
				+ "<resp_back_url>"+"http://pay.shop.example/pay_order1.php?pid="+escapeXml(data.getString("inv"))+"</resp_back_url> "
				+ "<opt_fix_redirect>"+parseXMLForTag.parse(config, "opt_fix_redirect")+"</opt_fix_redirect> "
				+ "<opt_fix_method>"+parseXMLForTag.parse(config, "opt_fix_method")+"</opt_fix_method> "  
				+ "<opt_name>"+escapeXml(data.getString("opt_name"))+"</opt_name>  "				    
				+ "<opt_email>"+escapeXml(data.getString("opt_email"))+"</opt_email> "
				+ "<opt_mobile>"+escapeXml(data.getString("opt_mobile"))+"</opt_mobile> "
				+ "<opt_address>"+escapeXml(data.getString("opt_address"))+"</opt_address> "
				+ "<opt_detail>"+escapeXml(data.getString("opt_detail"))+"</opt_detail> "
				+ "<opt_param>cash_exp=24&amp;inst_display=y&amp;device_display=m</opt_param> "
				+ "</api_paynow_authentication_new> "
				+ "</soap:Body> "
				+ "</soap:Envelope> ";
		
	    return xmlString;
	}
	
	/**
	 * The config username is sent in the biz element here, and inv is the invoice read back from
	 * the response page.
	 */
	public static String putXMLCrossCheck(String config,String inv)
	{
		String xmlString = "<?xml version=\"1.0\" encoding=\"utf-8\"?> "
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
				+"    xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "  
				+"    xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" > "  								  
				+" <soap:Body>"
				+"<getTransactionByInvoiceCheckPost xmlns=\"http://tempuri.org/\" > "
				+"<psbID> "+parseXMLForTag.parse(config, "psbID")+"</psbID> "
				+"<biz>"+parseXMLForTag.parse(config, "username")+"</biz> "
				+"<secureCode> "+parseXMLForTag.parse(config, "secureCode")+"</secureCode> "
				+"<invoice>"+escapeXml(inv)+"</invoice>"
                +"</getTransactionByInvoiceCheckPost> "
				+"</soap:Body>"
				+"</soap:Envelope> ";
		return xmlString;
		
	}
	
	// Escapes caller-supplied text so it cannot alter the SOAP document structure.
	private static String escapeXml(String value)
	{
		// Returning null lets callers concatenate a missing value without a NullPointerException.
		if(value == null)
		{
			return null;
		}
		// The ampersand is replaced first, because doing it later would turn entities already
		// written, such as &lt;, into &amp;lt;. Example: a<b & "c" becomes a&lt;b &amp;
		// &quot;c&quot;.
		return value.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
}
