/*
 * Reads UCI configuration rows from the database. getMessagestructure returns the currently valid
 * message structure for a code or throws.
 */
package com.torravio.uci.core.fit.util;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.uci.Tmessagestructure;
import com.torravio.hb.persistence.uci.TmessagestructureKey;
import com.torravio.uci.common.UCIException;

/**
 * Consultas de configuracion de UCI en la base de datos
 */
public class UtilBD {

	/**
	 * Estructura de mensaje vigente
	 */
	public Tmessagestructure getMessagestructure(String pCestructura) throws Exception {
		// The default expiry timestamp selects the current row. A missing row becomes UCIException
		// UCILOTE03, so the result is never null.
		TmessagestructureKey key = new TmessagestructureKey(pCestructura, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tmessagestructure structure = (Tmessagestructure) Helper.getBean(Tmessagestructure.class, key);
		if (structure == null) {
			throw new UCIException("UCILOTE03", "ESTRUCTURA " + pCestructura + " NO DEFINIDA");
		}
		return structure;
	}
}
