/*
 * Each constant carries the three-letter code stored for an authorization status; queries compare
 * the column against getStatus.
 */
package com.torravio.uci.core.fit.uci.authorization;

/**
 * Estados de la autorizacion de una transaccion (TAUTORIZACIONTRANSACCION.CESTATUSAUTORIZACION).
 */
public enum TransactionStatusTypes {

	INGRESADO("ING"),
	AUTORIZADO_NO_DEFINITIVO("AND"),
	NEGADO_NO_DEFINITIVO("NND"),
	AUTORIZADO("AUT"),
	NEGADO("NEG");

	private final String status;

	TransactionStatusTypes(String pStatus) {
		this.status = pStatus;
	}

	public String getStatus() {
		return this.status;
	}
}
