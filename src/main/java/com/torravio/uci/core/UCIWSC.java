/*
 * Echoes the incoming payload unchanged into the JMS reply, adding the source server, channel,
 * device and the response message type, and sends nothing on.
 */
package com.torravio.uci.core;

import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.ObjectMessage;

/**
 * Solo un marcador del tipo de mensaje.
 * No procesa el mensaje; lo devuelve tal cual en la respuesta.
 * 
 */
public class UCIWSC extends ProcessMessage {
	public UCIWSC() {
		super();
	}

	@Override
	public String getIdentifier() throws Exception {
		// The payload must be a String, and the id is its text before the first ":". For example,
		// "A1:rest" gives "A1", and a string with no ":" is returned whole.
		String message = (String) msgData;
		return message.split(":")[0];
	}

	@Override
	public String getMessageType(Serializable pMessage) throws Exception {
		return null;
	}

	@Override
	public boolean process(ObjectMessage pResponse, Properties properties)
			throws Exception {
		pResponse.setObject(msgData);
		pResponse.setStringProperty("SERVER", srcServer);
		pResponse.setStringProperty("CHANNEL", srcChannel);
		pResponse.setStringProperty("DISPOSITIVO", srcDevice);
		pResponse.setStringProperty("MESSAGE_TYPE",
				SendType.RESPONSE.getCode());
		// Returns false even though the reply has already been filled.
		return false;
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
