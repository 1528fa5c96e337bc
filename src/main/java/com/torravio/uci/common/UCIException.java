package com.torravio.uci.common;

/**
 * Error de UCI con su codigo.
 */
public class UCIException extends Exception {

	private static final long serialVersionUID = 1L;

	private String code;

	public UCIException(String message) {
		super(message);
	}

	public UCIException(String code, String message) {
		super(message);
		this.code = code;
	}

	/** Sin mensaje propio, el mensaje es el del error que lo causa. */
	public UCIException(String code, String message, Throwable cause) {
		super(message == null || message.length() == 0 ? (cause.getMessage() != null ? cause.getMessage() : cause.toString()) : message, cause);
		this.code = code;
	}

	public UCIException(String code, String message, Object[] args) {
		super(java.text.MessageFormat.format(message, args));
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
