/*
 * Lists the channels known to the monitor at the given URL into table CHANNELS. Unless BUTTON is
 * "XXX", it first starts or stops the channels the caller selected. A channel is selected when the
 * field named after it holds "1", and setTable resets that field to "0" for every listed channel.
 * The list is fetched again after any change, so the returned statuses reflect it.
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

public class ChannelsList extends UCIAdmin {

	/**
	 * Constructor
	 */
	public ChannelsList() {

	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean process() {
		try {
			String button = (String) detail.findFieldByName("BUTTON").getValue();
			String url = (String) detail.findFieldByName("URL").getValue();

			// BUTTON carries the action for the selected channels; only START and STOP have an
			// effect in setChannel.
			if (button.compareTo("XXX") != 0) {
				List list = getChannels(url);
				startOrStopChannels(list, url, button);
			}

			List list = getChannels(url);

			Table table = detail.findTableByAlias("CHANNELS");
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
	 * 
	 * @param table
	 * @param object
	 * @throws Exception
	 */
	private void setTable(Table table, Object object) throws Exception {
		Record record = new Record();

		Map m = (Map) object;
		Field fcName = new Field("CHANNEL_NAME", (String) m.get("NAME"));
		record.addField(fcName);
		Field fdName = new Field("CHANNEL_DESCRIPTION", (String) m.get("DESCRIPTION"));
		record.addField(fdName);
		// The monitor reports status as text: "true" becomes "1", and any other value becomes "0".
		String bstatus = (String) m.get("STATUS");
		String status;
		if (bstatus.compareTo("true") == 0) {
			status = "1";
		} else {
			status = "0";
		}
		Field fsName = new Field("CHANNEL_STATUS", status);
		record.addField(fsName);

		table.addRecord(record);
		detail.findFieldByNameCreate((String) m.get("NAME")).setValue("0");
	}

	/**
	 * 
	 * @param url
	 * @return
	 * @throws Exception
	 */
	private List getChannels(String url) throws Exception {
		Manager manager = new Manager(url);
		return manager.getChannelList();
	}

	/**
	 * 
	 * @param url
	 * @param channel
	 * @param status
	 * @param action
	 * @throws Exception
	 */
	private void setChannel(String url, String channel, String status, String action) throws Exception {
		Manager manager = new Manager(url);
		manager.setChannel(channel);
		// Starts only a channel not already reported as "true" and stops only one not already
		// "false"; for example, START on a running channel does nothing.
		if ("START".equals(action) && !"true".equals(status)) {
			manager.startup();
		}
		if ("STOP".equals(action) && !"false".equals(status)) {
			manager.shutdown();
		}
	}

	/**
	 * 
	 * @param channels
	 * @param url
	 * @param action
	 * @throws Exception
	 */
	private void startOrStopChannels(List channels, String url, String action) throws Exception {
		for (Object ob : channels) {
			Map map = (Map) ob;
			String channelName = (String) map.get("NAME");
			String channelStatus = (String) map.get("STATUS");
			// Every channel returned by the monitor needs a selection field with the same name in
			// the request.
			String val = (String) detail.findFieldByName(channelName).getValue();
			if (val.compareTo("1") == 0) {
				// Inicia o apaga segun el caso los jms
				setChannel(url, channelName, channelStatus, action);
			}
		}
	}
}
