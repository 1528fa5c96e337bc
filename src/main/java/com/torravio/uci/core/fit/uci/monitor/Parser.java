package com.torravio.uci.core.fit.uci.monitor;

/**
 * Maps a channel code to the class name of its message parser, and builds that parser by
 * reflection. getParser finds the constant by code, and getParserInstance then loads the named
 * class and calls its constructor that takes the channel code as a String.
 */
public enum Parser {

	SPG("SPG", "com.torravio.uci.channel.transform.parser.spagos.SPagosParser"), 
	BNT("BNT", "com.torravio.uci.channel.transform.parser.baninter.BanInterParser"), 
	MDN("MDN", "com.torravio.uci.channel.transform.parser.medianet.MediaNetParser"),
	SPX("SPX", "com.torravio.uci.channel.transform.parser.spagos.SPagosParserXML");

	private String channel, parser;

	Parser(String pChannel, String pParser) {
		channel = pChannel;
		parser = pParser;
	}

	/**
	 * Scans every constant and keeps the last one whose code equals pChannel; the result is null
	 * when no code matches.
	 */
	public static Parser getParser(String pChannel) throws Exception {

		Parser[] parser = Parser.values();
		Parser pParser = null;

		for (Parser obj : parser) {
			if (obj.channel.compareTo(pChannel) == 0) {
				pParser = obj;
			}
		}

		return pParser;
	}

	// El parser del canal sobre su estructura de solicitud, que lleva el nombre del canal
	public com.torravio.uci.core.transform.parser.Parser getParserInstance() throws Exception {

		// The named class must be on the classpath and have a public String constructor, or the
		// reflective call throws.
		return (com.torravio.uci.core.transform.parser.Parser) Class.forName(parser).getConstructor(String.class).newInstance(channel);
	}

	public String getChannel() {
		return channel;
	}

	public String getParser() {
		return parser;
	}

}
