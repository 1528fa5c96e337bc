package com.torravio.uci.core.fit.uci.authorization;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;

import org.hibernate.SQLQuery;

/**
 * La condicion (HQL sobre Ttransactionauthorization) del criterio de seleccion de un autorizador:
 * "SUC" las autorizaciones de la sucursal del autorizador (TCOMPANIAUSUARIOS); sin criterio, todas.
 */
public class ObtainInformationForCriterion {

	public static final String SUCURSAL = "SUC";

	private static final String SQL_SUCURSAL = "select csucursal from TCOMPANIAUSUARIOS where cusuario=:cusuario and fhasta=:fhasta";

	public String obtainFinalCriterion(String pCriterion, String pUser) throws Exception {
		if (pCriterion == null || pCriterion.trim().length() == 0) {
			return "1=1";
		}
		if (SUCURSAL.equals(pCriterion.trim())) {
			SQLQuery query = Helper.createSQLQuery(SQL_SUCURSAL);
			query.setString("cusuario", pUser);
			query.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Number sucursal = (Number) query.uniqueResult();
			return sucursal == null ? "1=0" : "csucursal=" + sucursal.intValue();
		}
		throw new IllegalArgumentException("Criterio de seleccion desconocido: " + pCriterion);
	}
}
