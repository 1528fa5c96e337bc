// Stand-in for the core's exchange-rate query (transaction 01/9032/01 of the core banking server,
// outside code): converts MONTO from CMONEDAORIGEN to CMONEDADESTINO at the rate of its step.
package com.torravio.processor.currency;

import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.fit.uci.DetailProcess;

import java.math.BigDecimal;

/**
 * Tabla TCAMBIOMONEDA: con los criterios CMONEDAORIGEN, CMONEDADESTINO y MONTO responde un registro
 * con VALORMONEDA, el monto en la moneda destino. La tasa es el parametro del paso
 * TASA_<origen>_<destino> (1 entre monedas iguales).
 */
public class ExchangeRateQuery extends DetailProcess {

	@Override
	public boolean process() throws Exception {
		Table table = detail.findTableByName("TCAMBIOMONEDA");
		String origin = (String) table.findCriterionByName("CMONEDAORIGEN").getValue();
		String destiny = (String) table.findCriterionByName("CMONEDADESTINO").getValue();
		BigDecimal amount = new BigDecimal((String) table.findCriterionByName("MONTO").getValue());
		String rate = origin.equals(destiny) ? "1" : getValue("TASA_" + origin + "_" + destiny);
		if (rate == null) {
			throw new UCIException("UCIERR", "NO EXISTE TIPO DE CAMBIO DE " + origin + " A " + destiny);
		}
		Record record = new Record();
		record.findFieldByNameCreate("VALORMONEDA").setValue(amount.multiply(new BigDecimal(rate)).toString());
		table.clearRecords();
		table.addRecord(record);
		return true;
	}
}
