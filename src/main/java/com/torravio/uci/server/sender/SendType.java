/*
 * Maps each message send type to a two-letter code, with a lookup that returns null for an unknown
 * code.
 */
package com.torravio.uci.server.sender;

/**
 * Tipos de envio de un mensaje.
 */
public enum SendType {
	REQUEST("RQ"), RESPONSE("RS"), ROUTE("RT"), ADVICE("AD");

	private final String code;

	SendType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public static SendType getSendTypeByCode(String code) {
		for (SendType type : values()) {
			if (type.code.equals(code)) {
				return type;
			}
		}
		return null;
	}
}
