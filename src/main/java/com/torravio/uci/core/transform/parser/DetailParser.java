/*
 * Exposes a Detail through the Parser key/value interface. Every access goes through getDetail,
 * which creates an empty Detail on first use, so reads, writes and serialize all work before
 * parse. Keys are routed in a fixed order. A key starting with "{" is a table key, split into
 * table, record number and field. Otherwise one of the thirteen header codes maps to a Detail
 * property, and any other key is a top-level field. Setting a table key creates the table and the
 * record when they are missing.
 */
package com.torravio.uci.core.transform.parser;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.uci.common.UCIException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Parser de un Detail: un Detail o su XML. Claves: los codigos de cabecera (SUB, TRN, VER, TIP,
 * CAN, TER, USR, IDI, REV, CIA, ROL, SUC, OFI), el nombre de un campo, o
 * "{TABLA}:{REGISTRO}:{CAMPO}" para el campo de un registro de una tabla.
 */
public class DetailParser extends Parser {

	/**
	 * Structure name used by the no-argument constructor.
	 */
	public static final String STRUCTURE = "DETAIL";

	/**
	 * This order is the order in which header keys are listed by getFieldValueKeys.
	 */
	private static final String[] HEADER = { "SUB", "TRN", "VER", "TIP", "CAN", "TER", "USR", "IDI", "REV", "CIA", "ROL", "SUC", "OFI" };

	private Detail detail;

	public DetailParser() {
		this(STRUCTURE);
	}

	public DetailParser(String pStructure) {
		this.structure = pStructure;
	}

	@Override
	public void parse(Serializable pMessage) throws Exception {
		// Any non-Detail message is turned into text with String.valueOf and read by
		// Detail.valueOf. Each parse replaces the previous Detail.
		this.detail = (pMessage instanceof Detail) ? (Detail) pMessage : Detail.valueOf(String.valueOf(pMessage));
	}

	@Override
	public Serializable serialize() throws Exception {
		// Returns the held Detail itself, so later setFieldValue calls change the object already
		// returned.
		return getDetail();
	}

	private Detail getDetail() {
		if (this.detail == null) {
			this.detail = new Detail();
		}
		return this.detail;
	}

	@Override
	public Object getFieldValue(String pKey) throws Exception {
		Detail d = getDetail();
		String[] k = split(pKey);
		if (k != null) {
			Table t = d.findTableByName(k[0]);
			// The record part is read with Integer.valueOf, so a non-numeric record throws
			// NumberFormatException. A missing table, record or field gives null. Table keys are
			// tested before header codes.
			Record r = (t == null) ? null : t.findRecordByNumber(Integer.valueOf(k[1]));
			Field f = (r == null) ? null : r.findFieldByName(k[2]);
			return (f == null) ? null : f.getValue();
		}
		if (isHeader(pKey)) {
			return header(d, pKey);
		}
		Field f = d.findFieldByName(pKey);
		return (f == null) ? null : f.getValue();
	}

	@Override
	public void setFieldValue(String pKey, Object pValue) throws Exception {
		Detail d = getDetail();
		String[] k = split(pKey);
		if (k != null) {
			Table t = d.findTableByName(k[0]);
			if (t == null) {
				// A table created here gets its bracketed name as both constructor arguments.
				t = new Table(k[0], k[0]);
				d.addTable(t);
			}
			Integer n = Integer.valueOf(k[1]);
			Record r = t.findRecordByNumber(n);
			if (r == null) {
				r = new Record(n);
				t.addRecord(r);
			}
			r.findFieldByNameCreate(k[2]).setValue(pValue);
		} else if (isHeader(pKey)) {
			setHeader(d, pKey, pValue);
		} else {
			d.findFieldByNameCreate(pKey).setValue(pValue);
		}
	}

	@Override
	public Collection<String> getFieldValueKeys() throws Exception {
		Detail d = getDetail();
		List<String> keys = new ArrayList<String>();
		for (String h : HEADER) {
			// Header codes whose value is null are left out. Top-level fields come next, then
			// table keys, rebuilt in the same form that split accepts.
			if (header(d, h) != null) {
				keys.add(h);
			}
		}
		for (Field f : d.getFields()) {
			keys.add(f.getName());
		}
		for (Table t : d.getTables()) {
			for (Record r : t.getRecords()) {
				for (Field f : r.getFields()) {
					keys.add("{" + t.getName() + "}:" + r.getNumber() + ":" + f.getName());
				}
			}
		}
		return keys;
	}

	/**
	 * "{T}:1:C" da {T, 1, C}; otra clave da null.
	 */
	private static String[] split(String pKey) throws UCIException {
		// For example, "{TPERSONA}:1:CPERSONA" has '}' at index 9, so the text after it splits
		// into "", "1" and "CPERSONA", giving {TPERSONA, 1, CPERSONA}. The limit of 3 lets the
		// field part contain colons. A key with no '}', or with text between '}' and the first
		// colon, throws PAR-0002.
		if (!pKey.startsWith("{")) {
			return null;
		}
		int end = pKey.indexOf('}');
		String[] rest = (end < 0) ? new String[0] : pKey.substring(end + 1).split(":", 3);
		if (rest.length != 3 || rest[0].length() > 0) {
			throw new UCIException("PAR-0002", "CLAVE DE CAMPO INVALIDA " + pKey + ", DEBE SER {TABLA}:{REGISTRO}:{CAMPO}");
		}
		return new String[] { pKey.substring(1, end), rest[1], rest[2] };
	}

	private static boolean isHeader(String pKey) {
		for (String h : HEADER) {
			if (h.equals(pKey)) {
				return true;
			}
		}
		return false;
	}

	private static Object header(Detail d, String pKey) {
		switch (pKey) {
		case "SUB": return d.getSubsystem();
		case "TRN": return d.getTransaction();
		case "VER": return d.getVersion();
		case "TIP": return d.getType();
		case "CAN": return d.getChannel();
		case "TER": return d.getTerminal();
		case "USR": return d.getUser();
		case "IDI": return d.getLanguage();
		case "REV": return d.getReverse();
		case "CIA": return d.getCompany();
		case "ROL": return d.getRole();
		case "SUC": return d.getOriginBranch();
		// Only header codes reach this switch, so the default case is OFI.
		default: return d.getOriginOffice();
		}
	}

	private static void setHeader(Detail d, String pKey, Object pValue) {
		String s = (pValue == null) ? null : pValue.toString().trim();
		// Text codes store the trimmed string, so a blank value becomes an empty string. CIA, ROL,
		// SUC and OFI take an Integer, which is null for blank or null input; a non-numeric value
		// throws NumberFormatException.
		Integer i = (s == null || s.isEmpty()) ? null : ("CIA.ROL.SUC.OFI".contains(pKey) ? Integer.valueOf(s) : null);
		switch (pKey) {
		case "SUB": d.setSubsystem(s); break;
		case "TRN": d.setTransaction(s); break;
		case "VER": d.setVersion(s); break;
		case "TIP": d.setType(s); break;
		case "CAN": d.setChannel(s); break;
		case "TER": d.setTerminal(s); break;
		case "USR": d.setUser(s); break;
		case "IDI": d.setLanguage(s); break;
		case "REV": d.setReverse(s); break;
		case "CIA": d.setCompany(i); break;
		case "ROL": d.setRole(i); break;
		case "SUC": d.setOriginBranch(i); break;
		default: d.setOriginOffice(i);
		}
	}
}
