// Stand-in for the legacy core banking host (outside code that cannot be had): answers a legacy
// request message with the same message, its block values in upper case (the host keeps text in
// upper case), and a RES section with code 0 and a reference number (ODB REF / NRO).
package com.torravio.interfaces.legacy;

import com.TorraVio.xml.Mensaje.MensajeXml;
import com.TorraVio.xml.Parser.ParserMensaje;

import java.util.concurrent.atomic.AtomicLong;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LegacyCoreServer {

	private static final AtomicLong REFERENCE = new AtomicLong();

	public static MensajeXml process(MensajeXml pRequest) throws Exception {
		MensajeXml answer = ParserMensaje.parse(pRequest.getDocument());
		Document doc = answer.getDocument();
		NodeList values = doc.getElementsByTagName("VAL");
		for (int i = 0; i < values.getLength(); i++) {
			Node value = values.item(i);
			if ("CAM".equals(value.getParentNode().getNodeName())) {
				value.setTextContent(value.getTextContent().toUpperCase());
			}
		}
		Element res = doc.createElement("RES");
		res.appendChild(text(doc, "COD", "0"));
		res.appendChild(text(doc, "DSC", "TRANSACCION PROCESADA EN EL LEGADO"));
		res.appendChild(text(doc, "ODB", "REF"));
		res.appendChild(text(doc, "NRO", String.format("L%08d", REFERENCE.incrementAndGet())));
		doc.getDocumentElement().appendChild(res);
		return answer;
	}

	private static Element text(Document pDoc, String pName, String pValue) {
		Element e = pDoc.createElement(pName);
		e.setTextContent(pValue);
		return e;
	}
}
