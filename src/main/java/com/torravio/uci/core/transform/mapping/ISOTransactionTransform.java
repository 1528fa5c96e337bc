package com.torravio.uci.core.transform.mapping;

import com.torravio.common.Helper;
import com.torravio.hb.persistence.uci.Tmappingtransactionchannel;
import com.torravio.hb.persistence.uci.TmappingtransactionchannelKey;
import com.torravio.uci.common.UCIException;

import java.util.Map;

/**
 * Obtiene la transaccion mapeada para el codigo de procesamiento ISO
 */
public class ISOTransactionTransform extends FieldTransform {

	/*
	 * (sin Javadoc)
	 * 
	 * @see
	 * com.torravio.uci.core.transform.mapping.FieldTransform#transform(java.
	 * util.Map)
	 */
	@Override
	public Object transform(Map<String, Object> pParameters) throws Exception {
		// The first parameter value is the processing code. Returns the mapped FIT transaction
		// code.
		return ISOTransactionTransform.getMappingTransactionChannel(
				(String)pParameters.values().iterator().next()).getCtransaccion();
	}

	/**
	 * @see Obtiene el mapping transaction asociado a un codigo de ISO8583
	 * @param processingCode
	 *            Codigo de procesamiento
	 * @return Tmappingtransactionchannel mapeo de la transaccion con iso
	 * @throws Exception
	 */
	public static Tmappingtransactionchannel getMappingTransactionChannel(
			String processingCode) throws Exception {
		// The key fixes "ISO" and "E", so only those mappings can be found. This lookup is shared
		// by the subsystem and version transforms, and a missing mapping always throws.
		TmappingtransactionchannelKey mappingKey = new TmappingtransactionchannelKey(
				"ISO", processingCode, "E");
		Tmappingtransactionchannel mapping = (Tmappingtransactionchannel) Helper
				.getSession().get(Tmappingtransactionchannel.class, mappingKey);
		if (mapping == null) {
			throw new UCIException("ISO-8583",
				" SIN TRANSACCION EQUIVALENTE EN FIT PARA {0} ", new Object[] { processingCode });
		}
		return mapping;
	}
}
