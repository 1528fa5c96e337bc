package com.torravio.uci.channel.transform.parser.medianet;

import com.torravio.uci.core.transform.parser.PlainParser;

/**
 * Parser de las tramas de ancho fijo de MediaNet, segun su estructura registrada.
 */
public class MediaNetParser extends PlainParser {

	public MediaNetParser(String pStructure) {
		super(pStructure);
	}
}
