/*
 * Immutable client message that carries a ServiPagos frame with its response code and text, its
 * name, an integer type and the channel. Every field is set once in the constructor and is only
 * read after that.
 */
package com.torravio.uci.channel.transform.parser.spagos;

import com.torravio.uci.client.Message;

import java.io.Serializable;

/**
 * Mensaje de cliente con una trama de ServiPagos y los datos de su respuesta: codigo y texto.
 */
public class SPagosMessage implements Message {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final Serializable data;
	private final int type;
	private final String code;
	private final String text;
	private final String channel;

	public SPagosMessage(String pName, Serializable pData, int pType, String pCode, String pText, String pChannel) {
		this.name = pName;
		this.data = pData;
		this.type = pType;
		this.code = pCode;
		this.text = pText;
		this.channel = pChannel;
	}

	public String getName() { return this.name; }
	public Serializable getData() { return this.data; }
	public int getType() { return this.type; }
	public String getCode() { return this.code; }
	public String getText() { return this.text; }
	public String getChannel() { return this.channel; }

	/**
	 * Prints only the frame data, or "null" when there is none; the code and text are left out.
	 */
	@Override
	public String toString() {
		return String.valueOf(this.data);
	}
}
