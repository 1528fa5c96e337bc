/*
 * Replies to each request with a fixed text line prefixed by the request's identifier, and turns
 * parsed backend responses into client messages. The identifier is the first ten characters of
 * msgData, or "ERR" when msgData holds an exception.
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

public class UCITPR extends ProcessMessage implements ParseMessage {

	public String getIdentifier() throws Exception {
		if (msgData instanceof Throwable) {
			return "ERR";
		}
		// msgData must be a String of at least ten characters here, or the cast or the substring
		// throws.
		String data = (String) msgData;
		return data.substring(0, 10);
	}

	public String getMessageType(Serializable pMessage) throws Exception {
		return null;
	}

	public boolean process(ObjectMessage pResponse, Properties pProperties) throws Exception {
		pResponse.setObject(getIdentifier()
				+ "  020000 ALERT 002010_000000 00 0002 01 MENSAJE TRAMPRO.                                    ");
		pResponse.setStringProperty("SERVER", srcServer);
		pResponse.setStringProperty("CHANNEL", srcChannel);
		pResponse.setStringProperty("DISPOSITIVO", srcDevice);
		pResponse.setStringProperty("MESSAGE_TYPE", SendType.RESPONSE.getCode());

		// Returns false even though the response object and its properties have been filled.
		return false;
	}

	public Message getMessage() throws Exception {
		return null;
	}

	public Message serializableToMessage(Serializable pResponse, String pChannel, String pDevice, Serializable pRequest)
			throws Exception {
		msgData = pRequest;
		return null;
	}

	public Message serializableToMessage(Parser pResponse, String pChannel, String pDevice, Parser pRequest)
			throws Exception {
		// A DetailParser response is wrapped as a Detail; every other parser yields a plain
		// message built from its fields.
		if (pResponse instanceof DetailParser) {
			return new DetailMessage((Detail) ((DetailParser) pResponse).serialize());
		} else {
			// The status code is read from O-OK-ERROR with text "OK". If that field is absent,
			// code and text both come from W-SCA-ERROR-CODE and W-ERROR-DESC, which must then be
			// present because both are dereferenced below.
			Object code = pResponse.getFieldValue("O-OK-ERROR");
			Object text = "OK";
			if (code == null) {
				code = pResponse.getFieldValue("W-SCA-ERROR-CODE");
				text = pResponse.getFieldValue("W-ERROR-DESC");

			}
			// Besides the response fields, the message carries the request's tt-num-trn and
			// Msg_Terminal values, so the request parser must hold both.
			return new PlainMessage(pResponse.getStructure(), pResponse.serialize(), 2,
					pResponse.getFieldValue("secuencia").toString(), code.toString(), text.toString(), pRequest
							.getFieldValue("tt-num-trn").toString(), pRequest.getFieldValue("Msg_Terminal").toString(),
					"TPR");
		}
	}
}
