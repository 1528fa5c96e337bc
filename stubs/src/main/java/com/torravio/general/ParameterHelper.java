// Stand-in for the core banking framework's ParameterHelper (outside code that cannot be had):
// company parameters (TCOMPANIAPARAMETROSSISTEMA) read from the database.
package com.torravio.general;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;

import org.hibernate.SQLQuery;

public class ParameterHelper {

	private static final ParameterHelper INSTANCE = new ParameterHelper();

	private static final String SQL = "select VALORTEXTO from TCOMPANIAPARAMETROSSISTEMA where CPARAMETROSISTEMA=:name "
			+ "and CPERSONA_COMPANIA=:company and FHASTA=:fhasta";

	public static ParameterHelper getInstance() {
		return INSTANCE;
	}

	public String obtainParameterText(String pName, Integer pCompany) throws Exception {
		SQLQuery query = Helper.createSQLQuery(SQL);
		query.setString("name", pName);
		query.setInteger("company", pCompany);
		query.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Object value = query.uniqueResult();
		if (value == null) {
			throw new TorravioException("GEN666", "NO SE ENCUENTRA PARAMETRIZADO {0} EN LA BASE DE DATOS", new Object[] { pName });
		}
		return value.toString();
	}
}
