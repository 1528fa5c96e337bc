/*
 * Sends command "26" to the monitor server for each device in table A whose second column is "1",
 * all under the channel from the CANAL field. It then writes the server URL into PARAMETRO17 of
 * table B's first record. An error in any step becomes the detail's response and makes process
 * return false.
 */
package com.torravio.uci.core.fit.uci.monitor;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.uci.client.UCILogger;

public class DisableServiceStart extends UCIAdmin {

	@Override
	public boolean process() {
		try {

			String server = (String) detail.findFieldByName("SERVIDOR")
					.getValue();
			String url = getURL(server);
			
			String channel = (String) detail.findFieldByName("CANAL")
					.getValue();

			Manager manager = new Manager(url);
			Field ffield = null;
			Table t, table = detail.findTableByAlias("A");
			Record record;
			String connected, device;

			for (Object object : table.getRecords()) {
				record = (Record) object;
				ffield = record.getFields().get(1);
				connected = (String) ffield.getValue();
				// Only the exact string "1" selects a row; devices handled before a failing row
				// keep the command they already received.
				if (connected.compareTo("1") == 0) {
					ffield = record.getFields().get(0);
					device = (String) ffield.getValue();
					// Channel and device persist on the Manager, so each send carries the device
					// of the current row; the channel is set again on every pass with the same
					// value.
					manager.setChannel(channel);
					manager.setDevice(device);
					manager.sendCommand("26");
				}
			}

			t = detail.findTableByAlias("B");
			record = t.findRecordByNumber(0);
			ffield = record.findFieldByName("PARAMETRO17");
			ffield.setValue(url);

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
