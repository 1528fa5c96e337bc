package com.torravio.uci.core.fit.uci.lote;

import com.torravio.hb.persistence.lote.Tmessagelote;

/**
 * Eventos de un lote: la estructura del lote (eventoslote) nombra la clase que los atiende
 */
public interface LoteListener {

	/**
	 * Antes de procesar los registros del lote
	 */
	void preProcess(Tmessagelote pLoteReference) throws Exception;

	/**
	 * Despues de procesar todos los registros del lote, en la misma transaccion
	 */
	void postProcess(Tmessagelote pLoteReference) throws Exception;
}
