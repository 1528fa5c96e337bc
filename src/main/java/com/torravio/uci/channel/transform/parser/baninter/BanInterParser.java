package com.torravio.uci.channel.transform.parser.baninter;

import com.torravio.uci.core.transform.parser.PlainParser;

/**
 * Parser de las tramas de ancho fijo de la interconexion bancaria, segun su estructura registrada.
 */
public class BanInterParser extends PlainParser {

	public BanInterParser(String pStructure) {
		super(pStructure);
	}
}
