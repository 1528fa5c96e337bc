/*
 * Client Message that carries a frame serialized by a Parser together with its response data:
 * structure name, type, sequence, code, text, transaction, terminal and channel. Every field is
 * final, is set once in the constructor and is exposed only through getters.
 */
package com.torravio.uci.core.transform.parser;

import com.torravio.uci.client.Message;

import java.io.Serializable;

/**
 * Mensaje de cliente que lleva una trama plana serializada por un Parser, con los datos de su
 * respuesta: secuencia, codigo y texto, numero de transaccion, terminal y canal.
 */
public class PlainMessage implements Message {

	private static final long serialVersionUID = 1L;

	private final String structure;
	private final Serializable data;
	private final int type;
	private final String sequence;
	private final String code;
	private final String text;
	private final String transaction;
	private final String terminal;
	private final String channel;

	/**
	 * The arguments are stored as given, with no checks.
	 */
	public PlainMessage(String pStructure, Serializable pData, int pType, String pSequence, String pCode, String pText,
			String pTransaction, String pTerminal, String pChannel) {
		this.structure = pStructure;
		this.data = pData;
		this.type = pType;
		this.sequence = pSequence;
		this.code = pCode;
		this.text = pText;
		this.transaction = pTransaction;
		this.terminal = pTerminal;
		this.channel = pChannel;
	}

	public String getStructure() { return this.structure; }
	public Serializable getData() { return this.data; }
	public int getType() { return this.type; }
	public String getSequence() { return this.sequence; }
	public String getCode() { return this.code; }
	public String getText() { return this.text; }
	public String getTransaction() { return this.transaction; }
	public String getTerminal() { return this.terminal; }
	public String getChannel() { return this.channel; }

	@Override
	public String toString() {
		// Only the frame is printed, never the response data; a null frame prints "null".
		return String.valueOf(this.data);
	}
}
