/*
 * Adapts Detail requests to DetailMessage objects and never handles them in process, which always
 * returns false. getIdentifier and getMessageType read the Detail carried in msgData or passed in.
 * Both serializableToMessage overloads build the outgoing DetailMessage from a request and an
 * optional response.
 */
package com.torravio.uci.core;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.management.Detail;
import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.core.fit.DetailMessage;
import com.torravio.uci.core.transform.parser.DetailParser;
import com.torravio.uci.core.transform.parser.ParseMessage;
import com.torravio.uci.core.transform.parser.Parser;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.ObjectMessage;

/**
 * Clase que convierte mensajes Detail en mensajes DetailMessage
 */
public class UCIFIT extends ProcessMessage implements ParseMessage {

	private String error = "";

	public String getErrorMessage() throws Exception {
		return this.error;
	}

	@Override
	public String getIdentifier() throws Exception {
		// A Detail gives its message id, a String is its own identifier, and any other payload
		// yields null.
		if (this.msgData instanceof Detail) {
			Detail det = (Detail) this.msgData;
			return det.getMessageid();
		} else if (this.msgData instanceof String) {
			return this.msgData.toString();
		}
		return null;
	}

	@Override
	public Message getMessage() throws Exception {
		// Assumes msgData is a Detail; any other payload makes the cast throw.
		Detail det = (Detail) this.msgData;
		return new DetailMessage(det);
	}

	@Override
	public String getMessageType(Serializable pMessage) throws Exception {
		if (!(pMessage instanceof Detail)) {
			return null;
		}
		Detail det = (Detail) pMessage;
		return det.getType();
	}

	@Override
	public boolean process(ObjectMessage pResponse, Properties properties)
			throws Exception {
		// Este mensaje no se procesa
		return false;
	}

	@Override
	public Message serializableToMessage(Serializable pResponse, String pChannel, String pDevice, Serializable pRequest) throws Exception {
		Detail det;
		// A non-Detail request gives null. An Exception response is turned by ExceptionHandler
		// into the request's response field, while a Detail response replaces the request
		// entirely.
		if(!(pRequest instanceof Detail)){
			return null;
		}
		det = (Detail)pRequest;
		//Convertimos la respuesta
		if(pResponse!=null){
			if(pResponse instanceof Exception){
				ExceptionHandler eh = new ExceptionHandler((Throwable)pResponse,"es");
				det.setResponse(eh.manage());
			}
			if(pResponse instanceof Detail){
				det = (Detail)pResponse;
			}
		}
		return new DetailMessage(det);
	}

	@Override
	public Message serializableToMessage(Parser pResponse, String pChannel,
			String pDevice, Parser pRequest) throws Exception {
		// The request is serialized first; a non-null response overrides it.
		Detail det = (Detail) ((DetailParser) pRequest).serialize();
		if (pResponse != null) {
			det = (Detail) ((DetailParser) pResponse).serialize();
		}
		return new DetailMessage(det);
	}

}
