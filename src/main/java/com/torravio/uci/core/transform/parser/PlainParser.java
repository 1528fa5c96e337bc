package com.torravio.uci.core.transform.parser;

import com.torravio.hb.persistence.uci.Tmessagestructurefields;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Parser de una trama plana de ancho fijo de una estructura registrada: cada campo tiene su
 * posicion (desde 1; sin posicion sigue al campo anterior) y su longitud. Los campos de tipo 'N'
 * se rellenan con ceros a la izquierda, los demas con espacios a la derecha.
 */
public class PlainParser extends Parser {

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	private List<Tmessagestructurefields> fields;

	public PlainParser(String pStructure) {
		this.structure = pStructure;
	}

	protected List<Tmessagestructurefields> getFields() throws Exception {
		if (this.fields == null) {
			this.fields = getStructureFields(this.structure);
		}
		return this.fields;
	}

	@Override
	public void parse(Serializable pMessage) throws Exception {
		String text = (pMessage instanceof byte[]) ? new String((byte[]) pMessage, "ISO-8859-1") : String.valueOf(pMessage);
		this.values.clear();
		int offset = 0;
		for (Tmessagestructurefields f : getFields()) {
			int start = (f.getPosicion() != null) ? f.getPosicion() - 1 : offset;
			int end = start + f.getLongitud();
			offset = end;
			if (end > text.length()) {
				throw new com.torravio.uci.common.UCIException("UCI-TRAMA", "Trama corta para el campo " + f.getPk().getCcampo() + ": " + text.length() + " caracteres de " + end);
			}
			this.values.put(f.getPk().getCcampo(), toValue(f, text.substring(start, end)));
		}
	}

	@Override
	public Serializable serialize() throws Exception {
		StringBuilder sb = new StringBuilder();
		int offset = 0;
		for (Tmessagestructurefields f : getFields()) {
			int start = (f.getPosicion() != null) ? f.getPosicion() - 1 : offset;
			int len = f.getLongitud();
			offset = start + len;
			String text = StringUtils.defaultString(toText(f, this.values.get(f.getPk().getCcampo())));
			if ("N".equals(f.getTipodato())) {
				text = StringUtils.leftPad(text, len, '0');
				text = text.substring(text.length() - len);
			} else {
				text = StringUtils.rightPad(text, len).substring(0, len);
			}
			while (sb.length() < offset) {
				sb.append(' ');
			}
			sb.replace(start, offset, text);
		}
		return sb.toString();
	}

	/**
	 * Valor de un campo leido de la trama: el texto sin los espacios de relleno.
	 */
	protected Object toValue(Tmessagestructurefields pField, String pRaw) throws Exception {
		if ("N".equals(pField.getTipodato()) && !pRaw.trim().matches("[-+]?[0-9]*([.,][0-9]*)?")) {
			throw new com.torravio.uci.common.UCIException("UCI-TRAMA", "Campo numerico " + pField.getPk().getCcampo() + " invalido: " + pRaw);
		}
		return pRaw.trim();
	}

	/**
	 * Texto de un valor para la trama.
	 */
	protected String toText(Tmessagestructurefields pField, Object pValue) throws Exception {
		return (pValue == null) ? null : pValue.toString();
	}

	@Override
	public Object getFieldValue(String pKey) throws Exception {
		return this.values.get(pKey);
	}

	@Override
	public void setFieldValue(String pKey, Object pValue) throws Exception {
		this.values.put(pKey, pValue);
	}

	@Override
	public Collection<String> getFieldValueKeys() throws Exception {
		return this.values.keySet();
	}
}
