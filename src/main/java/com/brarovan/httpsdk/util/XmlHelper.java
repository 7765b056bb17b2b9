package com.brarovan.httpsdk.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * DOM access to the XML answers.
 */
public class XmlHelper {

	/**
	 * Root element of the document, or null when the text is not well-formed XML.
	 */
	public static Element getElement(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			return builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
