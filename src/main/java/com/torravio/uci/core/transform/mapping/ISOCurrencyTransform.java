package com.torravio.uci.core.transform.mapping;

import com.torravio.uci.common.UCIException;

import java.util.Map;

/**
 * @see Transform moneda en base a codigo ISO de moneda
 */
public class ISOCurrencyTransform extends FieldTransform {

	/*
	 * (sin Javadoc)
	 * 
	 * @see
	 * com.torravio.uci.core.transform.mapping.FieldTransform#transform(java.
	 * util.Map)
	 */
	@Override
	public Object transform(Map<String, Object> pParameters) throws Exception {
		// Only code 840 is mapped, to "USD". Any other number throws UCIException, and non-numeric
		// text throws NumberFormatException.
		Integer ISOCurrency = Integer.valueOf((String) pParameters.values()
				.iterator().next());
		switch (ISOCurrency) {
		case 840:
			return "USD";
		default:
			throw new UCIException("ISO8583", " SIN MONEDA PARA EL CODIGO ISO {0}", new Object[] { ISOCurrency});
		}
	}
}
