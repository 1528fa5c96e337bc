package com.torravio.uci.core.transform.parser;

import java.io.Serializable;

/**
 * Parser de un mensaje de canal: lee el mensaje y lo devuelve en su forma serializada.
 */
public abstract class Parser {

	public abstract void parse(Serializable pMessage) throws Exception;

	public abstract Serializable serialize() throws Exception;

	public String print() throws Exception {
		return String.valueOf(serialize());
	}
}
