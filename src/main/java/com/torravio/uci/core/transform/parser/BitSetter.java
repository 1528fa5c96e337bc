package com.torravio.uci.core.transform.parser;

/**
 * Bits que la respuesta ISO 8583 fija sobre el mensaje recibido: el codigo de respuesta (bit 39).
 * Sin codigo fijado la respuesta lleva "00" (aprobada).
 */
public class BitSetter {

	/**
	 * Codigo de respuesta ISO (bit 39)
	 */
	private String responseCode = "00";

	public void setResponseCode(String pResponseCode) {
		this.responseCode = pResponseCode;
	}

	public String getResponseCode() {
		return this.responseCode;
	}
}
