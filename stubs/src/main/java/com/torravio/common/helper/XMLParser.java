// Stand-in for the core banking framework's XMLParser (outside code that cannot be had):
// XPath look-ups on a DOM document.
package com.torravio.common.helper;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XMLParser {

	private final Document document;

	public XMLParser(Document pDocument) {
		this.document = pDocument;
	}

	/** Primer nodo que cumple la expresion XPath, o null. */
	public Node findNode(String pXpath) throws Exception {
		return (Node) XPathFactory.newInstance().newXPath().evaluate(pXpath, this.document, XPathConstants.NODE);
	}
}
