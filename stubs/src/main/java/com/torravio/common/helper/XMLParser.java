// Stand-in for the core banking framework's XMLParser (outside code that cannot be had): an XML
// text parsed into a DOM document (no DTD, no external entities).
package com.torravio.common.helper;

import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XMLParser {

	private final Document document;

	public XMLParser(String pXml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		this.document = f.newDocumentBuilder().parse(new InputSource(new StringReader(pXml)));
	}

	public Document getDocument() {
		return this.document;
	}
}
