package com.torravio.uci.channel.transform;

import com.torravio.uci.core.transform.parser.Parser;

/**
 * Tramas de la red de puntos de venta MediaNet (canal MDN): solicitud MDN, respuesta MDNR. Los
 * campos llevan el numero del campo ISO 8583 que representan.
 */
public class MediaNet2Detail extends Channel2Detail {

	public MediaNet2Detail() {
		super("MDN", "MDNR");
	}

	/**
	 * El codigo de la central va en el campo 39: "0" es "00", aprobado.
	 */
	@Override
	protected void setResponse(Parser pParser, String pCode, String pMessage) throws Exception {
		pParser.setFieldValue("39", pCode);
	}
}
