package com.torravio.uci.swift;

import com.prowidesoftware.swift.model.Tag;
import com.prowidesoftware.swift.model.field.Field;
import com.prowidesoftware.swift.model.mt.mt1xx.MT103;
import com.torravio.hb.persistence.uci.Tmessagestructurefields;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.transform.parser.Parser;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parser de un mensaje SWIFT MT103 (estructura registrada MT103). Claves: SENDER y RECEIVER (BIC
 * de los bloques 1 y 2), la etiqueta de un campo del bloque 4 ("20", "50K", ...) para su valor
 * completo, y "etiqueta.n" ("32A.1") para su componente n. Los campos que cubre
 * com.torravio.uci.swift.fields se leen y arman con esas clases; los demas con los de la libreria.
 */
public class FITSwiftParser extends Parser {

	public static final String STRUCTURE = "MT103";

	public static final String SENDER = "SENDER";

	public static final String RECEIVER = "RECEIVER";

	private static final String FIELD_CLASS_PREFIX = "com.torravio.uci.swift.fields.Field";

	private final Map<String, Field> fields = new LinkedHashMap<String, Field>();

	private String sender;

	private String receiver;

	public FITSwiftParser() {
		this(STRUCTURE);
	}

	public FITSwiftParser(String pStructure) {
		this.structure = pStructure;
	}

	@Override
	public void parse(Serializable pMessage) throws Exception {
		String text = (pMessage instanceof byte[]) ? new String((byte[]) pMessage, StandardCharsets.ISO_8859_1) : String.valueOf(pMessage);
		MT103 mt = MT103.parse(text.trim());
		if (mt == null || mt.getSwiftMessage() == null || !mt.getSwiftMessage().isType(103) || mt.getSwiftMessage().getBlock4() == null) {
			throw new UCIException("SWI-0001", "EL MENSAJE NO ES UN MT103: " + text);
		}
		this.fields.clear();
		this.sender = mt.getSender();
		this.receiver = mt.getReceiver();
		for (Tag tag : mt.getSwiftMessage().getBlock4().getTags()) {
			this.fields.put(tag.getName(), newField(tag.getName(), tag.getValue()));
		}
	}

	@Override
	public Serializable serialize() throws Exception {
		MT103 mt = new MT103(this.sender, this.receiver);
		for (String tag : tags()) {
			Field f = this.fields.get(tag);
			if (f != null) {
				mt.append(f);
			}
		}
		return mt.message();
	}

	@Override
	public Object getFieldValue(String pKey) throws Exception {
		if (SENDER.equals(pKey)) {
			return this.sender;
		}
		if (RECEIVER.equals(pKey)) {
			return this.receiver;
		}
		int dot = pKey.indexOf('.');
		Field f = this.fields.get(dot < 0 ? pKey : pKey.substring(0, dot));
		if (f == null) {
			return null;
		}
		return (dot < 0) ? f.getValue() : f.getComponent(Integer.parseInt(pKey.substring(dot + 1)));
	}

	/**
	 * Un componente se fija con el setComponentN de la clase del campo, de modo que las reglas de
	 * las clases del proyecto (la fecha larga de 32A) se aplican.
	 */
	@Override
	public void setFieldValue(String pKey, Object pValue) throws Exception {
		if (!getKeys().contains(pKey)) {
			throw new UCIException("SWI-0002", "EL CAMPO " + pKey + " NO PERTENECE A LA ESTRUCTURA " + this.structure);
		}
		String value = (pValue == null) ? null : String.valueOf(pValue);
		if (SENDER.equals(pKey)) {
			this.sender = value;
			return;
		}
		if (RECEIVER.equals(pKey)) {
			this.receiver = value;
			return;
		}
		int dot = pKey.indexOf('.');
		if (dot < 0) {
			this.fields.put(pKey, newField(pKey, value));
			return;
		}
		String tag = pKey.substring(0, dot);
		Field f = this.fields.get(tag);
		if (f == null) {
			f = newField(tag, null);
			this.fields.put(tag, f);
		}
		f.getClass().getMethod("setComponent" + pKey.substring(dot + 1), String.class).invoke(f, value);
	}

	@Override
	public Collection<String> getFieldValueKeys() throws Exception {
		List<String> keys = new ArrayList<String>();
		for (String key : getKeys()) {
			if (getFieldValue(key) != null) {
				keys.add(key);
			}
		}
		return keys;
	}

	/**
	 * Cada campo con su valor y, entre corchetes, el valor que muestra su clase.
	 */
	@Override
	public String print() throws Exception {
		StringBuilder sb = new StringBuilder("[" + this.structure + "] " + SENDER + "=" + this.sender + " " + RECEIVER + "=" + this.receiver);
		for (Map.Entry<String, Field> e : this.fields.entrySet()) {
			sb.append('\n').append(e.getKey()).append('=').append(e.getValue().getValue()).append(" [").append(e.getValue().getValueDisplay()).append(']');
		}
		return sb.toString();
	}

	/**
	 * El campo de la etiqueta: la clase del proyecto si la hay, si no la de la libreria.
	 */
	static Field newField(String pTag, String pValue) throws Exception {
		Class<?> c;
		try {
			c = Class.forName(FIELD_CLASS_PREFIX + pTag);
		} catch (ClassNotFoundException e) {
			return (pValue == null) ? Field.getField(pTag, "") : Field.getField(pTag, pValue);
		}
		return (Field) ((pValue == null) ? c.getDeclaredConstructor().newInstance() : c.getConstructor(String.class).newInstance(pValue));
	}

	private List<String> getKeys() throws Exception {
		List<String> keys = new ArrayList<String>();
		for (Tmessagestructurefields f : getStructureFields(this.structure)) {
			keys.add(f.getPk().getCcampo());
		}
		return keys;
	}

	/**
	 * Las etiquetas del bloque 4 en el orden de la estructura, seguidas de las que no registra.
	 */
	private List<String> tags() throws Exception {
		List<String> tags = new ArrayList<String>();
		for (String key : getKeys()) {
			String tag = (key.indexOf('.') < 0) ? key : key.substring(0, key.indexOf('.'));
			if (!SENDER.equals(tag) && !RECEIVER.equals(tag) && !tags.contains(tag)) {
				tags.add(tag);
			}
		}
		for (String tag : this.fields.keySet()) {
			if (!tags.contains(tag)) {
				tags.add(tag);
			}
		}
		return tags;
	}
}
