/*
 * Runs Client.connect() on a separate thread named after the client, so that connection retries do
 * not block the caller. Any exception escaping connect() is logged and reported to the client as
 * an ERROR event.
 */
package com.torravio.uci.server.tcp.client;

import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.UciThread;
import com.torravio.uci.server.manager.DeviceEventTypes;

public class ClientConnect extends UciThread {

	private Client client;

	private UCILogger logger;
	
	public ClientConnect(Client client)  throws Exception{
		this.client = client;
		this.logger = UCILogger.getInstance();
	}

	public void run() {
		this.setName("ClientConnect:"+this.client.getName());
		try {
			this.client.connect();
		} catch (Exception e) {
			logger.throwing(e);
			try {
				this.client
						.addMessage(e.getMessage(), DeviceEventTypes.ERROR);
			} catch (Exception e1) {
				logger.throwing(e1);
			}
		}
	}

}
