package com.torravio.uci.core.transform.parser;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parser de los mensajes de estado de los cajeros (canal 911). Los campos van separados por el
 * caracter FS (0x1C): tipo de mensaje (MESSAGETYPE, clase y subclase, "12" es un estado), terminal
 * (LUNO), variante de tiempo (TIMEVARIANT), descriptor de estado (DESCRIPTOR) y la informacion del
 * estado (STATUS). Un mensaje sin separadores es un codigo de estado del cajero suelto: tipo 12 con
 * ese codigo como STATUS. CHANNEL y DEVICE son el canal y dispositivo que lo recibieron.
 */
public class Parser911 extends Parser {

	public static final String STRUCTURE = "911";

	private static final String[] FIELDS = { "MESSAGETYPE", "LUNO", "TIMEVARIANT", "DESCRIPTOR", "STATUS" };

	private static final char FS = '\u001c';

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public Parser911(String pChannel, String pDevice) {
		this.structure = STRUCTURE;
		this.values.put("CHANNEL", pChannel);
		this.values.put("DEVICE", pDevice);
	}

	@Override
	public void parse(Serializable pMessage) throws Exception {
		String m = pMessage.toString();
		if (m.indexOf(FS) < 0) {
			this.values.put("MESSAGETYPE", "12");
			this.values.put("STATUS", m.trim());
			return;
		}
		String[] parts = m.split(String.valueOf(FS), FIELDS.length);
		for (int i = 0; i < parts.length; i++) {
			this.values.put(FIELDS[i], parts[i].trim());
		}
	}

	@Override
	public Serializable serialize() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < FIELDS.length; i++) {
			if (i > 0) {
				sb.append(FS);
			}
			Object v = this.values.get(FIELDS[i]);
			sb.append(v == null ? "" : v);
		}
		return sb.toString();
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
