// Stand-in for the FML library's ParserMensaje (outside code that cannot be had): reads FML text
// or a DOM document into a MensajeXml (whitespace between elements dropped).
package com.TorraVio.xml.Parser;

import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import com.TorraVio.xml.Mensaje.MensajeXml;

public class ParserMensaje {

	/** Texto FML; un texto que no es XML o cuya raiz no es FITBANK lanza una excepcion. */
	public static MensajeXml parseString(String pText) throws Exception {
		if (pText == null) {
			throw new IllegalArgumentException("Mensaje FML nulo");
		}
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		DocumentBuilder b = f.newDocumentBuilder();
		b.setErrorHandler(new DefaultHandler() {
			@Override
			public void fatalError(SAXParseException e) throws SAXParseException {
				throw e;
			}
		});
		return parse(b.parse(new InputSource(new StringReader(pText))));
	}

	/** Copia del documento como mensaje. */
	public static MensajeXml parse(Document pDocument) throws Exception {
		Document doc = (Document) pDocument.cloneNode(true);
		if (!MensajeXml.ROOT.equals(doc.getDocumentElement().getNodeName())) {
			throw new IllegalArgumentException("Mensaje FML sin raiz " + MensajeXml.ROOT + ": " + doc.getDocumentElement().getNodeName());
		}
		strip(doc.getDocumentElement());
		return new MensajeXml(doc);
	}

	private static void strip(Node pNode) {
		Node n = pNode.getFirstChild();
		while (n != null) {
			Node next = n.getNextSibling();
			if (n.getNodeType() == Node.TEXT_NODE && n.getTextContent().trim().isEmpty() && pNode.getChildNodes().getLength() > 1) {
				pNode.removeChild(n);
			} else {
				strip(n);
			}
			n = next;
		}
	}
}
