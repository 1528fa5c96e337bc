// Stand-in for the core banking framework's TorravioException (outside code that cannot be had):
// an error with its code; the message may carry {0}-style arguments.
package com.torravio.common.exception;

import java.text.MessageFormat;

public class TorravioException extends Exception {

	private static final long serialVersionUID = 1L;

	private String code;

	public TorravioException(String pCode, String pMessage) {
		super(pMessage);
		this.code = pCode;
	}

	public TorravioException(String pCode, String pMessage, Object[] pArgs) {
		super(pArgs == null ? pMessage : MessageFormat.format(pMessage, pArgs));
		this.code = pCode;
	}

	public String getCode() {
		return this.code;
	}
}
