package com.torravio.uci.channel.transform;

import com.torravio.dto.management.Detail;
import com.torravio.uci.core.transform.TransformData;
import com.torravio.uci.core.transform.parser.Parser;

import java.io.Serializable;

/**
 * Tramas de ancho fijo de la interconexion bancaria (canal BNT): solicitud BNT, respuesta BNTR.
 */
public class BanInter2Detail extends Channel2Detail {

	private static final String[] BALANCES = { "ACCT-1-AVAIL-BAL", "ACCT-1-CURR-BAL", "ACCT-2-AVAIL-BAL", "ACCT-2-CURR-BAL" };

	public BanInter2Detail() {
		super("BNT", "BNTR");
	}

	/**
	 * Un saldo que la central no devuelve va en cero.
	 */
	@Override
	public TransformData reverse(Detail pDetail, Object pOptions, Serializable pRequest, Serializable pMessage) throws Exception {
		Parser parser = super.reverse(pDetail, pOptions, pRequest, pMessage).getParser();
		for (String balance : BALANCES) {
			if (parser.getFieldValue(balance) == null) {
				parser.setFieldValue(balance, "0");
			}
		}
		return new TransformData(parser, parser.serialize());
	}

	@Override
	protected void setResponse(Parser pParser, String pCode, String pMessage) throws Exception {
		pParser.setFieldValue("RESULT-CODE", pCode);
	}
}
