// Stand-in for the core banking framework's XMLParser (outside code that cannot be had): an XML
// document (given, or parsed from text with no DTD and no external entities) with XPath look-ups.
package com.torravio.common.helper;

import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XMLParser {

	private final Document document;

	public XMLParser(Document pDocument) {
		this.document = pDocument;
	}

	public XMLParser(String pXml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		this.document = f.newDocumentBuilder().parse(new InputSource(new StringReader(pXml)));
	}

	public Document getDocument() {
		return this.document;
	}

	/** Primer nodo que cumple la expresion XPath, o null. */
	public Node findNode(String pXpath) throws Exception {
		return (Node) XPathFactory.newInstance().newXPath().evaluate(pXpath, this.document, XPathConstants.NODE);
	}

	/** Primer elemento del documento con ese nombre, o null. */
	public Node getChildByTagName(String pTagName) {
		return this.document.getElementsByTagName(pTagName).item(0);
	}
}
