// Stand-in for the core banking framework's SqlHelper (outside code that cannot be had): look-ups of
// the core's tables; here the accounting date of a branch (TSUCURSALFECHACONTABLE).
package com.torravio.common.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;

public class SqlHelper {

	private static final SqlHelper INSTANCE = new SqlHelper();

	public static SqlHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * La fecha contable vigente de una sucursal de la compania.
	 */
	public Taccountingdatebranch getAccountingdate(Integer pCompany, int pBranch) throws Exception {
		UtilHB util = new UtilHB("from Taccountingdatebranch t where t.pk.cpersona_compania=:company and t.pk.csucursal=:branch and t.pk.fhasta=:fhasta");
		util.setInteger("company", pCompany);
		util.setInteger("branch", pBranch);
		util.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		Taccountingdatebranch date = (Taccountingdatebranch) util.getObject();
		if (date == null) {
			throw new TorravioException("SQL-0001", "NO EXISTE FECHA CONTABLE PARA LA COMPANIA " + pCompany + " SUCURSAL " + pBranch);
		}
		return date;
	}
}
