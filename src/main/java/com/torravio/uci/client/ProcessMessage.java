/*
 * Base for per-channel message processors. The server passes in the raw message, its source and
 * the JMS message through setters, and subclasses build identification, typing, processing and
 * conversion to client Message objects on top of those fields.
 */
package com.torravio.uci.client;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.ObjectMessage;

/**
 * Procesador de los mensajes de un canal: com.torravio.uci.core.UCI + codigo del canal. El
 * servidor crea una instancia por mensaje (ConnectionProcesor).
 */
public abstract class ProcessMessage {

	/**
	 * Raw message payload; null until setMessageData is called.
	 */
	protected Serializable msgData;
	protected String srcServer;
	protected String srcChannel;
	protected String srcDevice;
	/**
	 * Left for subclasses to fill; getErrorMessage returns it unchanged, or null if it was never
	 * set.
	 */
	protected String errorMessage;
	private javax.jms.Message data;

	public ProcessMessage() {
	}

	public abstract String getIdentifier() throws Exception;

	public abstract String getMessageType(Serializable pMessage) throws Exception;

	public abstract boolean process(ObjectMessage pResponse, Properties properties) throws Exception;

	public abstract Message getMessage() throws Exception;

	public abstract Message serializableToMessage(Serializable pResponse, String pChannel, String pDevice,
			Serializable pRequest) throws Exception;

	public void setMessageData(Serializable pData) {
		this.msgData = pData;
	}

	public void setSource(String pServer, String pChannel, String pDevice) {
		this.srcServer = pServer;
		this.srcChannel = pChannel;
		this.srcDevice = pDevice;
	}

	/**
	 * Same value as srcChannel, so it is null before setSource.
	 */
	public String getChannelName() {
		return this.srcChannel;
	}

	public javax.jms.Message getData() {
		return data;
	}

	public void setData(javax.jms.Message data) {
		this.data = data;
	}

	public String getErrorMessage() throws Exception {
		return errorMessage;
	}
}
