package com.torravio.uci.core.fit;

import com.torravio.dto.management.Detail;

/**
 * Peticion original que la central esta procesando, ligada al hilo que la procesa (y a los hilos
 * que este inicia, como los procesos de lote).
 */
public class RequestData {

	private static final InheritableThreadLocal<Detail> ORIGINAL = new InheritableThreadLocal<Detail>();

	public static Detail getOriginalRequest() {
		return ORIGINAL.get();
	}

	public static void setOriginalRequest(Detail pDetail) {
		ORIGINAL.set(pDetail);
	}
}
