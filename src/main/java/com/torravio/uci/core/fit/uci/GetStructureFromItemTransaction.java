/*
 * Looks up the current send and response structure of one transaction item, keyed by subsystem,
 * transaction, version, item code, channel and type. It throws instead of returning null.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.uci.Ttransactionitemstructure;
import com.torravio.hb.persistence.uci.TtransactionitemstructureKey;
import com.torravio.uci.common.UCIException;

/**
 * Las estructuras de envio y de respuesta de un item de una transaccion, por canal y tipo de
 * mensaje (TTRANSACCIONITEMESTRUCTURA).
 */
public class GetStructureFromItemTransaction {

	public Ttransactionitemstructure getTransactionitemstructure(String pSubsystem, String pTransaction, String pVersion, Integer pCode, String pChannel, String pType) throws Exception {
		// The key always carries the default expiry timestamp, so only the currently valid row can
		// match, never an expired one.
		Ttransactionitemstructure structure = (Ttransactionitemstructure) Helper.getBean(Ttransactionitemstructure.class,
				new TtransactionitemstructureKey(pSubsystem, pTransaction, pVersion, pCode, pChannel, pType, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
		// A missing row becomes a UCIException with code UCI-ESTRUCTURAITEM that names every key
		// part, so callers never receive null.
		if (structure == null) {
			throw new UCIException("UCI-ESTRUCTURAITEM", "No existen estructuras para el item " + pCode + " de la transaccion " + pSubsystem + "-" + pTransaction + "-" + pVersion + " del canal " + pChannel + " tipo " + pType);
		}
		return structure;
	}
}
