/*
 * Builds a Detail from an FML message document. toDetail first requires a CAB header with
 * non-blank SUB, TRN, VER and TIP. It then builds the Detail from that header and walks DET,
 * turning each CAM into a field and each BLQ into a table. Last, it attaches a response when RES
 * carries a COD. The child and text helpers look only at direct children and take the first node
 * with the requested name. Problems are raised as UCIException with codes FML-001 to FML-003.
 */
package com.torravio.uci.core.fml;

import com.TorraVio.xml.Mensaje.MensajeXml;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.uci.common.UCIException;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Convierte un mensaje FML (la forma que escribe Detail2MensajeXML) en Detail. La cabecera debe
 * traer SUB, TRN, VER y TIP.
 */
public class MensajeXML2Detail {

	/**
	 * The tags are checked in this order, so the first missing or blank one is the one named in
	 * the FML-002 error.
	 */
	private static final String[] REQUIRED = { "SUB", "TRN", "VER", "TIP" };

	private final MensajeXml mensaje;

	public MensajeXML2Detail(MensajeXml pMensaje) {
		this.mensaje = pMensaje;
	}

	public Detail toDetail() throws Exception {
		Element root = this.mensaje.getDocument().getDocumentElement();
		Element cab = child(root, "CAB");
		if (cab == null) {
			throw new UCIException("FML-001", "MENSAJE FML SIN CABECERA CAB");
		}
		for (String tag : REQUIRED) {
			Element e = child(cab, tag);
			// A tag holding only whitespace counts as missing. These checks run before header, so
			// header never sees an incomplete CAB.
			if (e == null || e.getTextContent().trim().isEmpty()) {
				throw new UCIException("FML-002", "CABECERA FML SIN " + tag);
			}
		}
		Detail detail = header(cab);
		Element det = child(root, "DET");
		// A message without DET yields a Detail with header data only. Nodes other than CAM and
		// BLQ, whitespace text nodes included, are skipped, and fields and tables are added in
		// document order.
		for (Node n = det == null ? null : det.getFirstChild(); n != null; n = n.getNextSibling()) {
			if ("CAM".equals(n.getNodeName())) {
				detail.addField(field((Element) n));
			} else if ("BLQ".equals(n.getNodeName())) {
				detail.addTable(table((Element) n));
			}
		}
		Element res = child(root, "RES");
		// A RES without COD is ignored. A missing DSC or DSP passes null to the response.
		if (res != null && child(res, "COD") != null) {
			GeneralResponse response = new GeneralResponse(text(res, "COD"), text(res, "DSC"));
			response.setStackTrace(text(res, "DSP"));
			detail.setResponse(response);
		}
		return detail;
	}

	/**
	 * La cabecera se lee con Detail.valueOf, que da a cada codigo su tipo; un valor invalido (CIA no
	 * numerica, FCO no fecha) es un error del mensaje
	 */
	private Detail header(Element pCab) throws Exception {
		// The CAB subtree is copied into a fresh document under a "detail" root and renamed
		// "header", with its children unchanged. That document is serialized, and the resulting
		// string is what Detail.valueOf reads.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element d = doc.createElement("detail");
		doc.appendChild(d);
		d.appendChild(doc.importNode(pCab, true));
		// The first child of d is the imported CAB, because d was empty until the import.
		doc.renameNode(d.getFirstChild(), null, "header");
		StringWriter w = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(w));
		// Only IllegalArgumentException is turned into FML-003; any other exception from
		// Detail.valueOf propagates unchanged.
		try {
			return Detail.valueOf(w.toString());
		} catch (IllegalArgumentException e) {
			throw new UCIException("FML-003", "CABECERA FML INVALIDA: " + e.getMessage());
		}
	}

	private Table table(Element pBlq) {
		// Per DOM, a missing NBQ gives an empty name, while a missing ALI is passed as null
		// instead of an empty string.
		Table table = new Table(pBlq.getAttribute("NBQ"), pBlq.hasAttribute("ALI") ? pBlq.getAttribute("ALI") : null);
		// Counts how often each NOM has appeared in this BLQ, so the nth CAM with a given name
		// goes to record n, counting from 0. For example, NOM sequence A, B, A, B gives record 0
		// {A, B} and record 1 {A, B}.
		Map<String, Integer> occurrences = new HashMap<String, Integer>();
		for (Node n = pBlq.getFirstChild(); n != null; n = n.getNextSibling()) {
			if ("CRI".equals(n.getNodeName())) {
				Criterion criterion = new Criterion(text((Element) n, "COD"), text((Element) n, "VAL"));
				criterion.setCondition(text((Element) n, "CON"));
				table.addCriterion(criterion);
			} else if ("CAM".equals(n.getNodeName())) {
				Field field = field((Element) n);
				Integer number = occurrences.getOrDefault(field.getName(), 0);
				occurrences.put(field.getName(), number + 1);
				// Records are looked up by number before being created, so a repeated name joins
				// an existing record. For example, A, A, B gives record 0 {A, B} and record 1 {A}.
				Record record = table.findRecordByNumber(number);
				if (record == null) {
					record = new Record(number);
					table.addRecord(record);
				}
				record.addField(field);
			}
		}
		return table;
	}

	private static Field field(Element pCam) {
		return new Field(text(pCam, "NOM"), text(pCam, "VAL"));
	}

	private static String text(Element pParent, String pName) {
		Element e = child(pParent, pName);
		// getTextContent joins all descendant text and is not trimmed, unlike the header check.
		return e == null ? null : e.getTextContent();
	}

	/**
	 * Only direct children are searched, and the first one with a matching name wins. A matching
	 * node is cast to Element.
	 */
	private static Element child(Element pParent, String pName) {
		for (Node n = pParent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (pName.equals(n.getNodeName())) {
				return (Element) n;
			}
		}
		return null;
	}
}
