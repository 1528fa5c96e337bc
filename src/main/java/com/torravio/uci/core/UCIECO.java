/*
 * Echo handler: process copies the request payload unchanged into the response with the source
 * server, channel and device, and marks it as a response.
 */
package com.torravio.uci.core;

import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.ObjectMessage;

/**
 * Clase UCIECO
 */
public class UCIECO extends ProcessMessage {

	@Override
	public String getIdentifier() throws Exception {
		return "ECO";
	}

	@Override
	public String getMessageType(Serializable pMessage) throws Exception {
		return null;
	}

	@Override
	public boolean process(ObjectMessage pResponse, Properties properties)
			throws Exception {
		// The reply object is the request object itself, so the caller gets back exactly what it
		// sent.
		pResponse.setObject(this.msgData);
		pResponse.setStringProperty("SERVER", this.srcServer);
		pResponse.setStringProperty("CHANNEL", this.srcChannel);
		pResponse.setStringProperty("DISPOSITIVO", this.srcDevice);
		pResponse.setStringProperty("MESSAGE_TYPE", SendType.RESPONSE.getCode());
		return true;
	}

	@Override
	public Message getMessage() throws Exception {
		return null;
	}

	@Override
	public Message serializableToMessage(Serializable pResponse,
			String pChannel, String pDevice, Serializable pRequest)
			throws Exception {
		return null;
	}
}
