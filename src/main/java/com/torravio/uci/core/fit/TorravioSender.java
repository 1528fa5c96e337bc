package com.torravio.uci.core.fit;

import com.torravio.dto.management.Detail;
import com.torravio.uci.common.Parameters;

import java.util.HashMap;
import java.util.Map;

/**
 * Envia un Detail a la central por el dispositivo configurado (torravio.channel, torravio.device) y
 * lleva la cuenta de los mensajes en vuelo de cada dispositivo.
 */
public class TorravioSender {

	private static final Map<String, Integer> T_COUNT = new HashMap<String, Integer>();

	private final Detail detail;

	public TorravioSender(Detail pDetail) {
		this.detail = pDetail;
	}

	public Detail send() throws Exception {
		Parameters param = Parameters.getInstance();
		return new DetailSender(param.getValue("torravio.channel"), param.getValue("torravio.device")).send(this.detail);
	}

	/**
	 * Mensajes en vuelo por dispositivo; se lee sincronizando sobre el mapa.
	 */
	public static Map<String, Integer> getTCount() {
		return T_COUNT;
	}

	static void count(String pDevice, int pDelta) {
		synchronized (T_COUNT) {
			Integer i = T_COUNT.get(pDevice);
			T_COUNT.put(pDevice, (i == null ? 0 : i) + pDelta);
		}
	}
}
