/*
 * Finds the reference person's code from the origin's reference identification and type, then
 * writes it into CPERSONA_REFERENCIA of record 1 in each destination table. transform trims
 * over-long IDs, calls findCpersona for the lookup and findTables for the target tables, and also
 * returns the code.
 */
package com.torravio.uci.core.transform.mapping;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.uci.common.UCIException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @see Transformacion de campos persona referencia
 */
public class CpersonaReferenciaTransformacion extends FieldTransform {

	/**
	 * @see Devuelve codigo persona de los origenes identificacion referencia y
	 *      su tipo
	 * @param pType
	 * @param pId
	 * @return
	 * @throws Exception
	 */
	private Integer findCpersona(String pType, String pId) throws Exception {
		// Matches on type, identification and a key expiry equal to the default expiry timestamp;
		// with no row, UCIException names type:id.
		String hql = "from Tperson p where p.ctipoidentificacion=:type and p.identificacion=:id and p.pk.fhasta=:fhasta";
		UtilHB util = new UtilHB(hql);
		util.setString("type", pType);
		util.setString("id", pId);
		util.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

		Tperson person = (Tperson) util.getObject();

		if (person == null) {
			throw new UCIException("LA PERSONA NO SE HA ENCONTRADO " + pType + ":" + pId);
		}

		return person.getPk().getCpersona();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.torravio.uci.core.transform.mapping.FieldTransform#transform(java.util
	 * .Map)
	 */
	@Override
	public Object transform(Map<String, Object> pParameters) throws Exception {
		String identificacion = this.origin.getFieldValue("IDENTIFICACION_REFERENCIA").toString();
		String tipoIdentificacion = this.origin.getFieldValue("CTIPOIDENTIFICACION_REFERENCIA").toString();

		// C or CED IDs over 10 characters keep their last 10, so 0001712345678 becomes 1712345678;
		// R or RUC IDs over 13 characters keep their last 13.
		if (identificacion.length() > 10
				&& (tipoIdentificacion.compareTo("C") == 0 || tipoIdentificacion.compareTo("CED") == 0)) {
			identificacion = identificacion.substring(identificacion.length() - 10);
		}

		if (identificacion.length() > 13
				&& (tipoIdentificacion.compareTo("R") == 0 || tipoIdentificacion.compareTo("RUC") == 0)) {
			identificacion = identificacion.substring(identificacion.length() - 13);
		}
		Integer cpersona = this.findCpersona(tipoIdentificacion, identificacion);
		List<String> tbl = this.findTables();
		for (String s : tbl) {
			this.destiny.setFieldValue("{TABLA}:{REGISTRO}:{CAMPO}", "{" + s + "}:1:CPERSONA_REFERENCIA", cpersona);
		}
		return cpersona;
	}

	/**
	 * @see Devuelve lista de tablas que intervienen en el destino
	 * @return
	 * @throws Exception
	 */
	private List<String> findTables() throws Exception {
		List<String> tables = new ArrayList<String>();
		Map<String, String> m = new HashMap<String, String>();
		// Keys are read as {TABLE}:n:FIELD, and record-1 keys yield the text inside the first
		// braces, e.g. {TCUENTA}:1:CMONEDA gives TCUENTA. The map keeps each table once, in no
		// fixed order.
		for (String key : this.destiny.getFieldValueKeys()) {
			if (key.indexOf(":1:") > -1) {
				String table = key.substring(1, key.indexOf('}'));
				m.put(table, table);
			}
		}
		for (String key : m.keySet()) {
			tables.add(key);
		}
		return tables;
	}

}
