package com.torravio.uci.core.transform.mapping;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.uci.common.UCIException;

import java.util.Map;

/**
 * @see Transformacion de campos persona vinculada
 */
public class CpersonaVinculada extends FieldTransform {

	/**
	 * @see Devuelve codigo persona pasando identificacion y tipo de la persona
	 * @param pType
	 * @param pId
	 * @return
	 * @throws Exception
	 */
	private Integer findCpersona(String pType, String pId) throws Exception {
		// Searches only the current person row by identification type and number.
		String hql = "from Tperson p where p.ctipoidentificacion=:type and p.identificacion=:id and p.pk.fhasta=:fhasta";
		UtilHB util = new UtilHB(hql);
		util.setString("type", pType);
		util.setString("id", pId);
		util.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

		Tperson person = (Tperson) util.getObject();

		// This message does not include the type or id, unlike the other person lookups.
		if (person == null) {
			throw new UCIException("LA PERSONA NO SE HA ENCONTRADO");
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
		// The linked-person fields are passed as read. No cedula or RUC trimming applies here.
		String identificacion = this.origin.getFieldValue("IDENTIFICACION_VINCULADA").toString();
		String tipoIdentificacion = this.origin.getFieldValue("CTIPOIDENTIFICACION_VINCULADA").toString();

		return this.findCpersona(tipoIdentificacion, identificacion);
	}

}
