package com.torravio.uci.core.transform.mapping;

import java.util.Map;

/**
 * Obtiene el subsistema de la transaccion mapeada para el codigo de
 * procesamiento ISO
 */
public class ISOSubsystemTransform extends FieldTransform {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.torravio.uci.core.transform.mapping.FieldTransform#transform(java
	 * .util.Map)
	 */
	@Override
	public Object transform(Map<String, Object> pParameters) throws Exception {
		// The first parameter is the processing code, and this returns the mapped subsystem. An
		// unmapped code throws.
		return ISOTransactionTransform.getMappingTransactionChannel(
				(String)pParameters.values().iterator().next()).getCsubsistema();
	}

}
