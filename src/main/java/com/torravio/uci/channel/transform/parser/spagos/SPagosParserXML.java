/*
 * Reads and writes ServiPagos XML frames as a flat map of values keyed "section:element", driven
 * by the field list registered for the structure. parse fills the map through setFieldValue, which
 * also copies gen: and cab: keys into the general and cabecera maps. serialize rebuilds the XML
 * from the same field list and value map.
 */
package com.torravio.uci.channel.transform.parser.spagos;

import com.torravio.hb.persistence.uci.Tmessagestructurefields;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.transform.parser.Parser;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parser de las tramas XML de ServiPagos. Cada campo de la estructura registrada se llama
 * "seccion:elemento" y es el texto de &lt;seccion&gt;&lt;elemento&gt; bajo la raiz, que lleva el
 * nombre de la estructura. Los campos de las secciones "gen" (general) y "cab" (cabecera) quedan
 * tambien en los mapas general y cabecera.
 */
public class SPagosParserXML extends Parser {

	/**
	 * Mirror of the gen: fields, filled only through setFieldValue and emptied on each successful
	 * parse.
	 */
	public Map<String, String> general = new LinkedHashMap<String, String>();

	public Map<String, String> cabecera = new LinkedHashMap<String, String>();

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	/**
	 * Loaded on first use by getFields and reused by every later parse and serialize.
	 */
	private List<Tmessagestructurefields> fields;

	public SPagosParserXML(String pStructure) {
		this.structure = pStructure;
	}

	private List<Tmessagestructurefields> getFields() throws Exception {
		if (this.fields == null) {
			this.fields = getStructureFields(this.structure);
		}
		return this.fields;
	}

	@Override
	public void parse(Serializable pMessage) throws Exception {
		byte[] xml = (pMessage instanceof byte[]) ? (byte[]) pMessage : String.valueOf(pMessage).getBytes("UTF-8");
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		} catch (Exception e) {
			// Thrown before any map is cleared, so a rejected frame leaves the previous values in
			// place.
			throw new UCIException("SPX-0001", "TRAMA XML DE SERVIPAGOS INVALIDA: " + e.getMessage());
		}
		this.values.clear();
		this.general.clear();
		this.cabecera.clear();
		Element root = doc.getDocumentElement();
		for (Tmessagestructurefields f : getFields()) {
			String key = f.getPk().getCcampo();
			// Splits on the first colon only, so a key without a colon finds no element and stays
			// unset.
			String[] k = key.split(":", 2);
			Element section = child(root, k[0]);
			Element e = (section == null || k.length < 2) ? null : child(section, k[1]);
			if (e != null) {
				// Only present elements are stored, so a missing element reads back as null, not
				// as an empty string.
				setFieldValue(key, e.getTextContent().trim());
			}
		}
	}

	/**
	 * Returns the first direct child with exactly that tag name; deeper descendants are not
	 * searched.
	 */
	private static Element child(Element pParent, String pName) {
		NodeList l = pParent.getChildNodes();
		for (int i = 0; i < l.getLength(); i++) {
			Node n = l.item(i);
			if (n instanceof Element && pName.equals(n.getNodeName())) {
				return (Element) n;
			}
		}
		return null;
	}

	@Override
	public Serializable serialize() throws Exception {
		StringBuilder sb = new StringBuilder("<" + this.structure + ">");
		String open = null;
		for (Tmessagestructurefields f : getFields()) {
			String[] k = f.getPk().getCcampo().split(":", 2);
			if (k.length < 2) {
				continue;
			}
			// A section opens whenever the prefix changes, so the fields of one section must be
			// consecutive: gen:a, gen:b, cab:c gives
			// <gen><a>..</a><b>..</b></gen><cab><c>..</c></cab>, while gen:a, cab:c, gen:b emits
			// <gen> twice.
			if (!k[0].equals(open)) {
				if (open != null) {
					sb.append("</").append(open).append('>');
				}
				open = k[0];
				sb.append('<').append(open).append('>');
			}
			Object v = this.values.get(f.getPk().getCcampo());
			// An unset field still produces an empty element, and values are XML-escaped.
			sb.append('<').append(k[1]).append('>').append(v == null ? "" : StringEscapeUtils.escapeXml(v.toString())).append("</").append(k[1]).append('>');
		}
		if (open != null) {
			sb.append("</").append(open).append('>');
		}
		return sb.append("</").append(this.structure).append('>').toString();
	}

	@Override
	public Object getFieldValue(String pKey) throws Exception {
		return this.values.get(pKey);
	}

	@Override
	public void setFieldValue(String pKey, Object pValue) throws Exception {
		this.values.put(pKey, pValue);
		String text = (pValue == null) ? null : pValue.toString();
		// The mirror maps get the text form of the value, or null for a null value.
		if (pKey.startsWith("gen:")) {
			this.general.put(pKey, text);
		} else if (pKey.startsWith("cab:")) {
			this.cabecera.put(pKey, text);
		}
	}

	@Override
	public Collection<String> getFieldValueKeys() throws Exception {
		return this.values.keySet();
	}
}
