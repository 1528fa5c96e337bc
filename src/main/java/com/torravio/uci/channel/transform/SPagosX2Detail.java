package com.torravio.uci.channel.transform;

import com.torravio.uci.core.transform.parser.Parser;

/**
 * Tramas XML de ServiPagos (canal SPX): solicitud SPX, respuesta SPXR.
 */
public class SPagosX2Detail extends Channel2Detail {

	public SPagosX2Detail() {
		super("SPX", "SPXR");
	}

	@Override
	protected void setResponse(Parser pParser, String pCode, String pMessage) throws Exception {
		pParser.setFieldValue("tra:tra_error_global", pCode);
		pParser.setFieldValue("tra:tra_mensaje", pMessage);
	}
}
