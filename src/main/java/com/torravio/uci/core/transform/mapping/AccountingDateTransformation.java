/*
 * Resolves the accounting date for the company and branch taken from the origin record. It returns
 * the stored branch date or, when no row matches, the database date.
 */
package com.torravio.uci.core.transform.mapping;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.loc.TaccountingdatebranchKey;

import java.util.Map;

/**
 * Transformaci√≥n de la fecha contable para una compania
 * 
 */
public class AccountingDateTransformation extends FieldTransform {

	/*
	 * (sin Javadoc)
	 * 
	 * @see
	 * com.torravio.uci.core.transform.mapping.FieldTransform#transform(java.
	 * util.Map)
	 */
	@Override
	public Object transform(Map<String, Object> pParameters) throws Exception {
		// COMPANIA and SUCURSAL must hold integer text, or Integer.valueOf throws
		// NumberFormatException.
		Integer company = Integer.valueOf(this.origin.getFieldValue("COMPANIA")
				.toString());
		Integer branch = Integer.valueOf(this.origin.getFieldValue("SUCURSAL")
				.toString());

		// The key's last part is the default expiry timestamp, so only the row stored with that
		// timestamp matches.
		TaccountingdatebranchKey tadbKey = new TaccountingdatebranchKey(
				company, branch, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Taccountingdatebranch tadb = (Taccountingdatebranch) Helper.getBean(
				Taccountingdatebranch.class, tadbKey);

		if (tadb != null) {
			return tadb.getFcontable();
		}
		return ApplicationDates.getDBDate();
	}

}
