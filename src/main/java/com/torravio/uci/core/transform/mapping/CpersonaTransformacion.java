/*
 * Finds the person code from the origin's IDENTIFICACION and CTIPOIDENTIFICACION, writes it as
 * CPERSONA into record 1 of each table present in the destination, and returns it. transform
 * normalises the ID length, findCpersona runs the lookup and throws when nothing matches, and
 * findTables derives the table list from the destination's existing keys.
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
 * @see Transformacion de campos persona
 */
public class CpersonaTransformacion extends FieldTransform {

	/**
	 * @see Devuelve codigo persona de los origenes identificacion y su tipo
	 * @param pType
	 * @param pId
	 * @return
	 * @throws Exception
	 */
	private Integer findCpersona(String pType, String pId) throws Exception {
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
		String identificacion = this.origin.getFieldValue("IDENTIFICACION").toString();
		String tipoIdentificacion = this.origin.getFieldValue("CTIPOIDENTIFICACION").toString();

		// Only one branch can apply, since the type is either a C/CED or an R/RUC code. For
		// example, a 15-character RUC keeps its last 13 characters, and IDs within the limit pass
		// unchanged.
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
		// A destination with no record-1 keys receives nothing, yet the code is still returned.
		for (String s : tbl) {
			this.destiny.setFieldValue("{TABLA}:{REGISTRO}:{CAMPO}", "{" + s + "}:1:CPERSONA", cpersona);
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
		for (String key : this.destiny.getFieldValueKeys()) {
			// A key counts when it contains :1:. The table name is cut between the first character
			// and the first closing brace, which assumes keys start with an opening brace.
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
