// Stand-in for the core banking framework's SqlHelper (outside code that cannot be had): lookups
// of common rows.
package com.torravio.common.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.loc.TaccountingdatebranchKey;

public class SqlHelper {

	private static final SqlHelper INSTANCE = new SqlHelper();

	public static SqlHelper getInstance() {
		return INSTANCE;
	}

	/** La fecha contable vigente de la sucursal de la compania. */
	public Taccountingdatebranch getAccountingdate(Integer pCompany, int pBranch) {
		return (Taccountingdatebranch) Helper.getBean(Taccountingdatebranch.class, new TaccountingdatebranchKey(pCompany, pBranch, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
	}
}
