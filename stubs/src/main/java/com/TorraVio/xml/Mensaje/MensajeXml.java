// Stand-in for the FML library's MensajeXml (outside code that cannot be had): an FML message,
// <FITBANK><CAB>header</CAB><DET>fields and blocks</DET><RES>result</RES></FITBANK>, held as a
// DOM document; "resultado", when set, replaces the RES section when the message is printed.
package com.TorraVio.xml.Mensaje;

import java.io.StringWriter;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MensajeXml {

	public static final String ROOT = "FITBANK";

	/** Datos de la seccion RES (DatoGeneral) que se imprimen en lugar de la RES del documento. */
	public Vector resultado;

	private final Document document;

	/** Mensaje vacio: raiz con CAB y DET. */
	public MensajeXml() {
		try {
			this.document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Element root = this.document.createElement(ROOT);
		this.document.appendChild(root);
		root.appendChild(this.document.createElement("CAB"));
		root.appendChild(this.document.createElement("DET"));
	}

	public MensajeXml(Document pDocument) {
		this.document = pDocument;
	}

	public Document getDocument() {
		return this.document;
	}

	@Override
	public String toString() {
		Document doc = this.document;
		if (this.resultado != null) {
			doc = (Document) this.document.cloneNode(true);
			Element root = doc.getDocumentElement();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if ("RES".equals(n.getNodeName())) {
					root.removeChild(n);
					break;
				}
			}
			Element res = doc.createElement("RES");
			for (Object o : this.resultado) {
				DatoGeneral dato = (DatoGeneral) o;
				Element e = doc.createElement(dato.getNombre());
				e.setTextContent(dato.getValor() == null ? "" : dato.getValor());
				res.appendChild(e);
			}
			root.appendChild(res);
		}
		try {
			Transformer tr = TransformerFactory.newInstance().newTransformer();
			tr.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter w = new StringWriter();
			tr.transform(new DOMSource(doc), new StreamResult(w));
			return w.toString();
		} catch (Exception e) {
			throw new IllegalStateException("No se pudo escribir el mensaje FML", e);
		}
	}
}
