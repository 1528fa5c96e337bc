package com.torravio.uci.core.transform.parser;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.uci.Tmessagestructure;
import com.torravio.hb.persistence.uci.Tmessagestructurefields;
import com.torravio.uci.common.UCIException;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * Parser de un mensaje de canal: lee el mensaje en campos con nombre (parse), da y fija sus
 * valores y lo devuelve en su forma serializada (serialize). Cada parser lleva el nombre de su
 * estructura (uci.Tmessagestructure), que es la que nombran los mapeos entre estructuras.
 */
public abstract class Parser {

	/**
	 * Nombre de la estructura del mensaje
	 */
	protected String structure;

	public abstract void parse(Serializable pMessage) throws Exception;

	public abstract Serializable serialize() throws Exception;

	/**
	 * Valor de un campo, o null si el mensaje no lo tiene.
	 */
	public abstract Object getFieldValue(String pKey) throws Exception;

	public abstract void setFieldValue(String pKey, Object pValue) throws Exception;

	/**
	 * Nombres de los campos con valor, en la forma que aceptan getFieldValue y setFieldValue.
	 */
	public abstract Collection<String> getFieldValueKeys() throws Exception;

	/**
	 * Fija un valor cuya clave sigue un patron, por ejemplo "{TABLA}:{REGISTRO}:{CAMPO}" con la
	 * clave "{TPERSONA}:1:CPERSONA". Las claves de los parsers ya tienen esa forma.
	 */
	public void setFieldValue(String pPattern, String pKey, Object pValue) throws Exception {
		setFieldValue(pKey, pValue);
	}

	public String getStructure() {
		return this.structure;
	}

	/**
	 * Los campos del mensaje, uno por linea: nombre=valor.
	 */
	public String print() throws Exception {
		StringBuilder sb = new StringBuilder("[" + this.structure + "]");
		for (String key : getFieldValueKeys()) {
			sb.append('\n').append(key).append('=').append(getFieldValue(key));
		}
		return sb.toString();
	}

	/**
	 * La estructura vigente registrada con ese nombre.
	 */
	public static Tmessagestructure getMessageStructure(String pStructure) throws Exception {
		UtilHB util = new UtilHB("from Tmessagestructure t where t.pk.cestructura=:structure and t.pk.fhasta=:fhasta");
		util.setString("structure", pStructure);
		util.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		Tmessagestructure ms = (Tmessagestructure) util.getObject();
		if (ms == null) {
			throw new UCIException("PAR-0001", "ESTRUCTURA " + pStructure + " NO REGISTRADA");
		}
		return ms;
	}

	/**
	 * Los campos de una estructura registrada, en su orden.
	 */
	@SuppressWarnings("unchecked")
	public static List<Tmessagestructurefields> getStructureFields(String pStructure) throws Exception {
		getMessageStructure(pStructure);
		UtilHB util = new UtilHB("from Tmessagestructurefields t where t.pk.cestructura=:structure order by t.orden");
		util.setString("structure", pStructure);
		return util.getList();
	}

	/**
	 * Un parser nuevo de la clase que la estructura registrada nombra (columna PARSER).
	 */
	public static Parser getInstance(String pStructure) throws Exception {
		Tmessagestructure ms = getMessageStructure(pStructure);
		return (Parser) Class.forName(ms.getParser()).getConstructor(String.class).newInstance(pStructure);
	}
}
