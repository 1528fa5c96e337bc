package com.torravio.uci.channel.transform;

import com.torravio.uci.core.transform.parser.Parser;

/**
 * Tramas de ancho fijo de ServiPagos (canal SPG): solicitud SPG, respuesta SPGR.
 */
public class SPagos2Detail extends Channel2Detail {

	public SPagos2Detail() {
		super("SPG", "SPGR");
	}

	@Override
	protected void setResponse(Parser pParser, String pCode, String pMessage) throws Exception {
		pParser.setFieldValue("COD-ERROR-GLOBAL", pCode);
		pParser.setFieldValue("MENSAJE-RESPUESTA", pMessage);
	}
}
