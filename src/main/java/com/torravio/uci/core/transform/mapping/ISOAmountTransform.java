package com.torravio.uci.core.transform.mapping;

import java.util.Map;

/**
 * Convierte el monto ISO expresado en centavos a unidades
 */
public class ISOAmountTransform extends FieldTransform {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.torravio.uci.core.transform.mapping.FieldTransform#transform(java.
	 * util.Map)
	 */
	@Override
	public Object transform(Map<String, Object> pParameters) throws Exception {
		// The input is the amount in cents as text. For example, "000000012345" becomes 123.45 as
		// a Double.
		return Double.valueOf((String) pParameters.values().iterator().next()) / 100;
	}

}
