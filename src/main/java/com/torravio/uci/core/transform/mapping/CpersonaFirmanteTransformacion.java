package com.torravio.uci.core.transform.mapping;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.uci.common.UCIException;

import java.util.Map;

/**
 * <p>
 * <b> Indica la persona natural firmante en base a su tipo de
 * identificacion e identificacion</b>
 * </p>
 * 
 */
public class CpersonaFirmanteTransformacion extends FieldTransform {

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
		// Unlike the other person lookups, this query also requires ctipopersona 'NAT', so the
		// signer must be a natural person. Only the current row, with fhasta at the default
		// expiry, matches.
		String hql = "from Tperson p where p.ctipoidentificacion=:type and p.identificacion=:id and p.pk.fhasta=:fhasta and p.ctipopersona = 'NAT'";
		UtilHB util = new UtilHB(hql);
		util.setString("type", pType);
		util.setString("id", pId);
		util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		Tperson person = (Tperson) util.getObject();

		// A missing signer stops the mapping with UCIException naming the type and id, rather than
		// returning null.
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
		// Both signer fields must be non-null, or toString throws before the query. The id is
		// passed as read, without the cedula or RUC trimming done elsewhere.
		String identificacion = this.origin.getFieldValue(
				"IDENTIFICACION_FIRMANTE").toString();
		String tipoIdentificacion = this.origin.getFieldValue(
				"CTIPOIDENTIFICACION_FIRMANTE").toString();

		return findCpersona(tipoIdentificacion, identificacion);
	}

}
