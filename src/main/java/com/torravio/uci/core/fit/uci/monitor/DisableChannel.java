/*
 * Lists channels that are in force in the database but absent from the monitor at the server's URL
 * as rows of table A, and returns the URL in table B. The first record of A is the template: it is
 * cloned for each missing channel, and the clones are numbered from 0.
 */
package com.torravio.uci.core.fit.uci.monitor;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.uci.client.UCILogger;

import java.util.List;
import java.util.Map;

public class DisableChannel extends UCIAdmin {

	/**
	 * Selects the codes of channels whose fhasta equals ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
	 * which getChannel binds.
	 */
	private static final String HQL_CHANNEL="SELECT tc.pk.ccanal FROM com.torravio.hb.persistence.gene.Tchannels tc"+
	" WHERE tc.pk.fhasta = :fhasta";
	/**
	 * Constructor
	 */
	public DisableChannel() {

	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean process() {
		try {
			GeneralResponse gr = new GeneralResponse("0");
			gr.setUserMessage("TRANSACCION REALIZADA CORRECTAMENTE");

			// Obtiene la URL
			String server = (String) detail.findFieldByName("SERVIDOR").getValue();
			String url = getURL(server);

			Manager manager = new Manager(url);
			List list = manager.getChannelList();
			List channelList = getChannel();

			Table table = detail.findTableByAlias("A");
			Record record = table.findRecordByNumber(0);
			table.clearRecords();
			int counter = 0;
			// Agrega los canales vigentes que no constan en el monitor
			for (Object object : channelList) {
				boolean flag = false;
				for (Object obj : list) {
					Map<String, Object> m = (Map) obj;
					if (object.equals(m.get("NAME"))) {
						flag = true;
					}
				}
				if (!flag) {
					Record rec = record.cloneMe();
					rec.setNumber(counter++);
					rec.getFields().get(0).setValue(object);
					table.addRecord(rec);
				}
			}
			Table t = detail.findTableByAlias("B");
			t.findRecordByNumber(0).findFieldByName("PARAMETRO17").setValue(url);
			detail.setResponse(gr);

			return true;
		} catch (Exception e) {
			ExceptionHandler eh = new ExceptionHandler(e, "es");
			detail.setResponse(eh.manage());
			UCILogger.getInstance().throwing(e);
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	private List<String> getChannel(){
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_CHANNEL);
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return utilHB.getList();
	}
}
