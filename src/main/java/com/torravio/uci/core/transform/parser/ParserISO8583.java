package com.torravio.uci.core.transform.parser;

import com.torravio.hb.persistence.uci.Tmessagestructurefields;
import com.torravio.uci.common.UCIException;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Parser de mensajes ISO 8583 en texto: cabecera opcional "ISO" de 12 caracteres, tipo de mensaje
 * (MTI, 4), mapa de bits primario en hexadecimal (16) y secundario si el bit 1 esta encendido, y los
 * campos presentes segun el mapa. Cada campo es una fila de la estructura registrada (CCAMPO = numero
 * de bit, LONGITUD, TIPODATO, FORMATO "LL" o "LLL" para los de longitud variable). Las claves de los
 * campos son "MTI", "HEADER" y el numero de bit ("3", "35", ...).
 */
public class ParserISO8583 extends Parser {

	/**
	 * Definicion de cada bit: longitud y formato
	 */
	private final Map<Integer, Tmessagestructurefields> definitions = new HashMap<Integer, Tmessagestructurefields>();

	/**
	 * Valores de los bits presentes, en orden
	 */
	private final TreeMap<Integer, String> data = new TreeMap<Integer, String>();

	private String header = "";

	private String mti;

	private BitSetter bitSetter;

	public ParserISO8583(String pStructure) throws Exception {
		this.structure = pStructure;
		for (Tmessagestructurefields f : getStructureFields(pStructure)) {
			this.definitions.put(Integer.valueOf(f.getPk().getCcampo().trim()), f);
		}
	}

	@Override
	public void parse(Serializable pMessage) throws Exception {
		String m = pMessage.toString();
		int end = m.length();
		while (end > 0 && m.charAt(end - 1) < ' ') {
			end--;
		}
		m = m.substring(0, end);
		int pos = 0;
		if (m.startsWith("ISO")) {
			this.header = m.substring(0, 12);
			pos = 12;
		}
		try {
			this.mti = m.substring(pos, pos + 4);
			pos += 4;
			String bitmap = m.substring(pos, pos + 16);
			pos += 16;
			if ((Integer.parseInt(bitmap.substring(0, 1), 16) & 8) != 0) {
				bitmap += m.substring(pos, pos + 16);
				pos += 16;
			}
			String bits = new BigInteger("1" + bitmap, 16).toString(2).substring(1);
			this.data.clear();
			for (int bit = 2; bit <= bits.length(); bit++) {
				if (bits.charAt(bit - 1) != '1') {
					continue;
				}
				Tmessagestructurefields f = this.definitions.get(bit);
				if (f == null) {
					throw new UCIException("ISO-8583", "CAMPO {0} SIN DEFINICION EN LA ESTRUCTURA " + this.structure, new Object[] { bit });
				}
				int length = f.getLongitud() == null ? 0 : f.getLongitud();
				String format = f.getFormato() == null ? "" : f.getFormato().trim();
				if (format.startsWith("L")) {
					length = Integer.parseInt(m.substring(pos, pos + format.length()));
					pos += format.length();
				}
				this.data.put(bit, m.substring(pos, pos + length));
				pos += length;
			}
		} catch (StringIndexOutOfBoundsException | NumberFormatException e) {
			throw new UCIException("ISO-8583", "MENSAJE ISO 8583 INCOMPLETO O MAL FORMADO: " + e.getMessage());
		}
	}

	/**
	 * La respuesta: tipo de mensaje de respuesta y los bits que fija el BitSetter (si lo hay).
	 */
	@Override
	public Serializable serialize() throws Exception {
		String type = this.mti;
		if (this.bitSetter != null && type != null && type.length() == 4) {
			type = type.substring(0, 2) + (char) (type.charAt(2) + 1) + type.substring(3);
			if (this.bitSetter.getResponseCode() != null) {
				this.data.put(39, this.bitSetter.getResponseCode());
			}
		}
		boolean secondary = !this.data.isEmpty() && this.data.lastKey() > 64;
		char[] bits = new char[secondary ? 128 : 64];
		java.util.Arrays.fill(bits, '0');
		bits[0] = secondary ? '1' : '0';
		StringBuilder fields = new StringBuilder();
		for (Map.Entry<Integer, String> e : this.data.entrySet()) {
			bits[e.getKey() - 1] = '1';
			Tmessagestructurefields f = this.definitions.get(e.getKey());
			String format = (f == null || f.getFormato() == null) ? "" : f.getFormato().trim();
			String value = e.getValue();
			if (format.startsWith("L")) {
				fields.append(String.format("%0" + format.length() + "d", value.length()));
			}
			fields.append(value);
		}
		StringBuilder bitmap = new StringBuilder();
		for (int i = 0; i < bits.length; i += 4) {
			bitmap.append(Integer.toHexString(Integer.parseInt(new String(bits, i, 4), 2)).toUpperCase());
		}
		return this.header + type + bitmap + fields;
	}

	/**
	 * Valor de un bit del mensaje
	 */
	public String getDataValue(int pBit) {
		return this.data.get(pBit);
	}

	public void setBitSetter(BitSetter pBitSetter) {
		this.bitSetter = pBitSetter;
	}

	@Override
	public Object getFieldValue(String pKey) throws Exception {
		if ("MTI".equals(pKey)) {
			return this.mti;
		}
		if ("HEADER".equals(pKey)) {
			return this.header;
		}
		return this.data.get(Integer.valueOf(pKey.trim()));
	}

	@Override
	public void setFieldValue(String pKey, Object pValue) throws Exception {
		if ("MTI".equals(pKey)) {
			this.mti = (String) pValue;
		} else if ("HEADER".equals(pKey)) {
			this.header = (String) pValue;
		} else if (pValue == null) {
			this.data.remove(Integer.valueOf(pKey.trim()));
		} else {
			this.data.put(Integer.valueOf(pKey.trim()), pValue.toString());
		}
	}

	@Override
	public Collection<String> getFieldValueKeys() throws Exception {
		List<String> keys = new ArrayList<String>();
		keys.add("MTI");
		for (Integer bit : this.data.keySet()) {
			keys.add(String.valueOf(bit));
		}
		return keys;
	}
}
