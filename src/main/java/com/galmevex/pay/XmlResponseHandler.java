/*
 * A SAX handler that builds a PasskeyResponse from an XML reply. startDocument creates a fresh
 * result and text buffer, and startElement clears the buffer. characters appends text, which may
 * arrive in several chunks, and endElement copies the collected text into the field whose tag name
 * matches. Tags with other names are ignored, and getResult is meaningful only after parsing ends.
 */
package com.galmevex.pay;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class XmlResponseHandler extends DefaultHandler {
	private PasskeyResponse result;
	private StringBuilder textBuffer;
	final AisPayment sender;

	XmlResponseHandler(AisPayment sender) {
		this.sender = sender;
	}

	public PasskeyResponse getResult() {
		return this.result;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		this.textBuffer.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		String text = this.textBuffer.toString();

		if ("code".equals(qName))
			this.result.setCode(text);
		else if ("description".equals(qName))
			this.result.setDescription(text);
		else if ("isSuccess".equals(qName)) {
			// "true" in any letter case counts as success; any other text, including empty text,
			// counts as failure.
			this.result.setSuccess("true".equalsIgnoreCase(text));
		} else if ("orderRef".equals(qName))
			this.result.setOrderRef(text);
		else if ("transactionID".equals(qName))
			this.result.setTransactionId(text);
		else if ("passKey".equals(qName))
			this.result.setPassKey(text);
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		this.result = new PasskeyResponse();
		this.textBuffer = new StringBuilder();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		this.textBuffer.setLength(0);
	}
}
