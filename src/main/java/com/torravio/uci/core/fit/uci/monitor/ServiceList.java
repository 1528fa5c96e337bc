/*
 * Lists every service of a channel from the monitor server into the SERVICES table, one record per
 * service. The server URL is read directly from the URL field rather than resolved through getURL,
 * and the channel comes from CHANNEL. getServicesList is called with wildcard device "%" and zero
 * filters.
 */
package com.torravio.uci.core.fit.uci.monitor;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.uci.client.UCILogger;

import java.util.List;
import java.util.Map;

public class ServiceList extends UCIAdmin {

	@Override
	public boolean process() {

		try {

			String url = (String) detail.findFieldByName("URL").getValue();
			Manager manager = new Manager(url);

			String channel = (String) detail.findFieldByName("CHANNEL")
					.getValue();
			manager.setChannel(channel);

			List list = manager.getServicesList("%", "0", "0", "0");

			Table table = detail.findTableByAlias("SERVICES");

			// Records are appended after any already in the table, and clearEmptyRecords then runs
			// over the combined content.
			for (Object object : list) {
				setTable(table, object);
			}
			table.clearEmptyRecords();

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

	/**
	 * Builds a fresh record with four named fields in a fixed order: name, description, status and
	 * connection flag.
	 */
	private void setTable(Table table, Object object) throws Exception {

		Field fcName, fdName, fsName, fcoName;
		Record record = new Record();
		Map m = (Map) object;

		fcName = new Field("SERVICE_NAME", (String) m.get("NAME"));
		record.addField(fcName);
		fdName = new Field("SERVICE_DESCRIPTION", (String) m.get("DESCRIPTION"));
		record.addField(fdName);

		String bstatus = (String) m.get("STATUS");
		String status;
		// Exact "true" maps to "1" and any other string to "0"; a missing STATUS or CONNECT throws
		// and lands in the catch block of process.
		if (bstatus.compareTo("true") == 0) {
			status = "1";
		} else {
			status = "0";
		}
		fsName = new Field("SERVICE_STATUS", status);
		record.addField(fsName);

		String bconnected = (String) m.get("CONNECT");
		String connected;
		if (bconnected.compareTo("true") == 0) {
			connected = "1";
		} else {
			connected = "0";
		}
		fcoName = new Field("SERVICE_CONNECT", connected);
		record.addField(fcoName);

		table.addRecord(record);
	}
}
