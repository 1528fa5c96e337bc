package com.torravio.uci.core;

import com.torravio.dto.management.Detail;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.fit.DetailSender;

import java.io.Serializable;

/**
 * Enruta un Detail a otro dispositivo y devuelve su respuesta.
 */
public class UCITSP {

	/**
	 * El Detail va con su identificador de mensaje y se espera su respuesta en el mismo dispositivo
	 * el tiempo indicado (sin tiempo, el del Detail o torravio.timeout).
	 */
	public Serializable routeMessage(Serializable pData, String pChannel, String pDevice, String pResponseDevice, Integer pTimeout)
			throws Exception {
		if (!(pData instanceof Detail)) {
			throw new UCIException("UCI-0022", "Solo se enrutan mensajes Detail");
		}
		Detail detail = (Detail) pData;
		if (pTimeout != null && pTimeout > 0) {
			detail.setTimeout(pTimeout);
		}
		return new DetailSender(pChannel, pDevice).send(detail);
	}
}
