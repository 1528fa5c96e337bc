/*
 * Starts or stops channels on the monitor at the server's URL according to each row of table A,
 * then returns that URL in table B.
 */
package com.torravio.uci.core.fit.uci.monitor;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.uci.client.UCILogger;

public class ChannelStart extends UCIAdmin {

	/**
	 * Constructor
	 */
	public ChannelStart() {

	}

	@Override
	public boolean process() {
		try {
			// Obtiene la URL
			String server = (String) detail.findFieldByName("SERVIDOR").getValue();
			String url = getURL(server);

			// Establece los jms que tiene que monitorear
			Manager manager = new Manager(url);

			// Inicia o apaga segun el caso los jms
			Table table = detail.findTableByAlias("A");
			// Field 0 of each row is the channel name and field 2 the requested state: "1" starts
			// the channel, "0" shuts it down, and any other value is skipped. One Manager is
			// reused and switched to each channel in turn.
			for (Record record : table.getRecords()) {
				String connected = (String) record.getFields().get(2).getValue();
				if (connected.compareTo("1") == 0) {
					String channel = (String) record.getFields().get(0).getValue();
					manager.setChannel(channel);
					manager.startup();
				}
				if (connected.compareTo("0") == 0) {
					String channel = (String) record.getFields().get(0).getValue();
					manager.setChannel(channel);
					manager.shutdown();
				}
			}

			Table t = detail.findTableByAlias("B");
			t.findRecordByNumber(0).findFieldByName("PARAMETRO17").setValue(url);

			GeneralResponse gr = new GeneralResponse("0");
			gr.setUserMessage("TRANSACCION REALIZADA CORRECTAMENTE");
			detail.setResponse(gr);

			return true;
		} catch (Exception e) {
			ExceptionHandler eh = new ExceptionHandler(e, "es");
			detail.setResponse(eh.manage());
			UCILogger.getInstance().throwing(e);
			return false;
		}
	}

}
