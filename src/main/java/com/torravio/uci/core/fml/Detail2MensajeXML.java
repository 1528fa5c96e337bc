/*
 * Builds the XML message in one pass. The header children are copied into CAB, the control fields
 * and then each table go into DET, and the response is added last at the root. The helpers field
 * and text produce the CAM and leaf elements used throughout.
 */
package com.torravio.uci.core.fml;

import com.TorraVio.xml.Mensaje.MensajeXml;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Convierte un Detail en mensaje FML: la cabecera en CAB, los campos de control como CAM de DET,
 * cada tabla como un BLQ (criterios CRI; el n-esimo CAM de un nombre es el registro n) y la
 * respuesta en RES (COD, DSC, DSP).
 */
public class Detail2MensajeXML {

	public static MensajeXml convert(Detail pDetail) {
		MensajeXml mensaje = new MensajeXml();
		Document doc = mensaje.getDocument();
		Element root = doc.getDocumentElement();
		// Takes the first CAB and DET elements of the template that MensajeXml already holds.
		Node cab = doc.getElementsByTagName("CAB").item(0);
		Node header = pDetail.getHeaderNode();
		for (Node n = header.getFirstChild(); n != null; n = n.getNextSibling()) {
			// The header nodes belong to another document, so they are deep-copied with importNode
			// before being appended.
			cab.appendChild(doc.importNode(n, true));
		}
		Node det = doc.getElementsByTagName("DET").item(0);
		for (Field field : pDetail.getFields()) {
			det.appendChild(field(doc, field));
		}
		for (Table table : pDetail.getTables()) {
			Element blq = doc.createElement("BLQ");
			blq.setAttribute("NBQ", table.getName());
			if (table.getAlias() != null) {
				blq.setAttribute("ALI", table.getAlias());
			}
			// NRG carries the record count, which a reader needs because the record fields below
			// are appended with no wrapper per record.
			blq.setAttribute("NRG", String.valueOf(table.getRecordCount()));
			for (Criterion criterion : table.getCriteria()) {
				Element cri = doc.createElement("CRI");
				cri.appendChild(text(doc, "COD", criterion.getName()));
				cri.appendChild(text(doc, "VAL", criterion.getValue()));
				if (criterion.getCondition() != null) {
					cri.appendChild(text(doc, "CON", criterion.getCondition()));
				}
				blq.appendChild(cri);
			}
			// The fields of each record are appended in record order, one record after another.
			for (Record record : table.getRecords()) {
				for (Field field : record.getFields()) {
					blq.appendChild(field(doc, field));
				}
			}
			det.appendChild(blq);
		}
		GeneralResponse response = pDetail.getResponse();
		if (response != null) {
			Element res = doc.createElement("RES");
			res.appendChild(text(doc, "COD", response.getCode()));
			res.appendChild(text(doc, "DSC", response.getUserMessage()));
			if (response.getStackTrace() != null) {
				res.appendChild(text(doc, "DSP", response.getStackTrace()));
			}
			// RES is appended to the root, beside DET rather than inside it, and only when a
			// response is set.
			root.appendChild(res);
		}
		return mensaje;
	}

	private static Element field(Document pDoc, Field pField) {
		Element cam = pDoc.createElement("CAM");
		cam.appendChild(text(pDoc, "NOM", pField.getName()));
		cam.appendChild(text(pDoc, "VAL", pField.getValue()));
		return cam;
	}

	private static Element text(Document pDoc, String pName, Object pValue) {
		Element e = pDoc.createElement(pName);
		// A null value becomes empty text, so every element is still written.
		e.setTextContent(pValue == null ? "" : pValue.toString());
		return e;
	}
}
