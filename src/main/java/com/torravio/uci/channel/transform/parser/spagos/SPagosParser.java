package com.torravio.uci.channel.transform.parser.spagos;

import com.torravio.uci.core.transform.parser.PlainParser;

/**
 * Parser de las tramas de ancho fijo de ServiPagos, segun su estructura registrada.
 */
public class SPagosParser extends PlainParser {

	public SPagosParser(String pStructure) {
		super(pStructure);
	}
}
