package com.torravio.uci.core.transform.mapping;

import java.util.Map;

/**
 * Devuelve la moneda asociada a la cuenta
 */
public class ISOAccountCurrencyTransform extends FieldTransform {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.torravio.uci.core.transform.mapping.FieldTransform#transform(java
	 * .util .Map)
	 */
	@Override
	public Object transform(Map<String, Object> pParameters) throws Exception {
		// Treats the first parameter value as track 2 data, then resolves card to account and
		// returns the account currency. Any missing link throws UCIException.
		return ISOAccountTransform.getAccount(
				ISOAccountTransform.getTviewAccountCard(ISOAccountTransform
						.getPANfromTrack2((String) pParameters.values()
								.iterator().next())).getPk().getCcuenta())
				.getCmoneda();
	}

}
