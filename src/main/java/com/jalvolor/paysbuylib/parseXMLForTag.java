/*
 * Extracts the raw inner text of the first element with a given tag using a regular expression
 * instead of an XML parser, so entities stay escaped and nested markup comes back as plain text.
 */
package com.jalvolor.paysbuylib;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class parseXMLForTag {
	/**
	 * Returns the text of the first <tag> element as it stands in the XML, or "" when the XML is
	 * null or has no such element. The config is not one XML document, so it is read as text.
	 * */
	public static String parse(String xml, String tag)
	{
		if(xml == null)
		{
			return "";
		}
		// The quoted tag matches literally and may carry attributes. DOTALL with the lazy .*? lets
		// the text span lines but stops at the first closing tag, so "<a x="1">v</a>" gives "v". A
		// self-closing "<a/>" does not match.
		Matcher matcher = Pattern.compile("<" + Pattern.quote(tag) + "(\\s[^>]*)?>(.*?)</" + Pattern.quote(tag) + ">", Pattern.DOTALL).matcher(xml);
		return matcher.find() ? matcher.group(2) : "";
	}
}
