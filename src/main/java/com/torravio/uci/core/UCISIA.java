/*
 * Handles a message whose payload is either a string or an error. process echoes the stored
 * payload back as a response, tagged with the source server, channel and device. The serializable
 * form of serializableToMessage only stores the request as the payload, while the parser form
 * builds the reply message from parsed response and request fields.
 */
package com.torravio.uci.core;

import com.torravio.dto.management.Detail;
import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.core.fit.DetailMessage;
import com.torravio.uci.core.transform.parser.DetailParser;
import com.torravio.uci.core.transform.parser.ParseMessage;
import com.torravio.uci.core.transform.parser.Parser;
import com.torravio.uci.core.transform.parser.PlainMessage;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.ObjectMessage;

public class UCISIA extends ProcessMessage implements ParseMessage {

	/**
	 * An error payload is identified as ERR. A string payload is keyed by its first 40 characters
	 * with surrounding spaces trimmed, so a string shorter than 40 characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getIdentifier() throws Exception {
		if (msgData instanceof Throwable) {
			return "ERR";
		} else {
			String data = (String)msgData;
			return data.substring(0, 40).trim();
		}
	}

	public String getMessageType(Serializable pMessage) throws Exception {
		return null;
	}

	public boolean process(ObjectMessage pResponse, Properties pProperties) throws Exception {
		pResponse.setObject(this.msgData);
		pResponse.setStringProperty("SERVER", this.srcServer);
		pResponse.setStringProperty("CHANNEL", this.srcChannel);
		pResponse.setStringProperty("DISPOSITIVO", this.srcDevice);
		pResponse.setStringProperty("MESSAGE_TYPE", SendType.RESPONSE.getCode());
		return true;
	}

	public Message getMessage() throws Exception {
		return null;
	}
	
	public Message serializableToMessage(Serializable pResponse, String pChannel, String pDevice, Serializable pRequest) throws Exception {
		this.msgData = pRequest;
		return null;
	}

	public Message serializableToMessage(Parser pResponse, String pChannel,
			String pDevice, Parser pRequest) throws Exception {
		// A detail response is wrapped whole. Every other response becomes a PlainMessage, which
		// needs the response's secuencia and OMSG fields and the request's tt-num-trn and
		// Msg_Terminal fields, because a missing one throws NullPointerException on toString.
		if (pResponse instanceof DetailParser) {
			return new DetailMessage((Detail)((DetailParser)pResponse).serialize());
		}
		Object code=pResponse.getFieldValue("OMSG");
		Object text="OK";
		if(code==null){
			code=pResponse.getFieldValue("OMSG");
		}
		return new PlainMessage(pResponse.getStructure(), pResponse.serialize(), 2,pResponse.getFieldValue("secuencia").toString(), code.toString(), text.toString(), pRequest.getFieldValue("tt-num-trn").toString(), pRequest.getFieldValue("Msg_Terminal").toString(), "SIA");
	}
}
