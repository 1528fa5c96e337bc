package com.torravio.uci.core.transform.mapping;

import java.util.Map;

/**
 * Obtiene la version de la transaccion mapeada para el codigo de
 * procesamiento ISO
 */
public class ISOVersionTransform extends FieldTransform {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.torravio.uci.core.transform.mapping.FieldTransform#transform(java
	 * .util.Map)
	 */
	@Override
	public Object transform(Map<String, Object> pParameters) throws Exception {
		// Uses the same processing-code lookup as the transaction transform but returns the
		// transaction version. An unmapped code throws.
		return ISOTransactionTransform.getMappingTransactionChannel(
				(String)pParameters.values().iterator().next()).getVersiontransaccion();
	}

}
