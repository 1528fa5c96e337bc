package com.torravio.uci.core.transform;

import com.torravio.uci.core.transform.parser.Parser;

import java.io.Serializable;

/**
 * Resultado de una transformacion: el Parser del mensaje y el dato que se obtuvo de el (un Detail
 * o una trama).
 */
public class TransformData {

	private final Parser parser;

	private final Serializable data;

	public TransformData(Parser pParser, Serializable pData) {
		this.parser = pParser;
		this.data = pData;
	}

	public Parser getParser() {
		return this.parser;
	}

	public Serializable getData() {
		return this.data;
	}
}
