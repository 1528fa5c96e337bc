package com.torravio.uci.core.transform.mapping;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.uci.common.UCIException;

import java.util.Map;

/**
 * <p>
 * <b> Indica la persona principal de una organizacion en base a su tipo de
 * identificacion e identificacion</b>
 * </p>
 * 
 */
public class CpersonaPrincipalTransformacion extends FieldTransform {

	/**
	 * Busqueda de cpersona en base al tipo de identificacion y su
	 * identificacion
	 * 
	 * @param pType
	 *            String Tipo de identificacion
	 * @param pId
	 *            Identificacion
	 * @return Integer cpersona asociado a ese tipo de identificacion
	 * @throws Exception
	 */
	private Integer findCpersona(String pType, String pId) throws Exception {
		// Matches only the current person row (fhasta at the default expiry) by identification
		// type and number. Any person type is accepted.
		String hql = "from Tperson p where p.ctipoidentificacion=:type and p.identificacion=:id and p.pk.fhasta=:fhasta";
		UtilHB util = new UtilHB(hql);
		util.setString("type", pType);
		util.setString("id", pId);
		util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		Tperson person = (Tperson) util.getObject();

		// An unknown identification stops the mapping with a UCIException that carries the type
		// and id.
		if (person == null) {
			throw new UCIException("LA PERSONA NO SE HA ENCONTRADO " + pType
					+ ":" + pId);
		}

		return person.getPk().getCpersona();

	}

	/*
	 * (sin Javadoc)
	 * 
	 * @see
	 * com.torravio.uci.core.transform.mapping.FieldTransform#transform(java.
	 * util.Map)
	 */
	@Override
	public Object transform(Map<String, Object> pParameters) throws Exception {
		// A null principal field throws on toString. The id is not trimmed by length here.
		String identificacion = this.origin.getFieldValue(
				"IDENTIFICACION_PRINCIPAL").toString();
		String tipoIdentificacion = this.origin.getFieldValue(
				"CTIPOIDENTIFICACION_PRINCIPAL").toString();

		return findCpersona(tipoIdentificacion, identificacion);
	}

}
