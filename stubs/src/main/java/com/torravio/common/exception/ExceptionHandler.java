// Stand-in for the core banking framework's ExceptionHandler (outside code that cannot be had):
// turns an exception into the GeneralResponse of an error reply.
package com.torravio.common.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.lang.StringUtils;

import com.torravio.dto.GeneralResponse;
import com.torravio.uci.common.UCIException;

public class ExceptionHandler {

	public static final String DEFAULT_CODE = "999";

	private Throwable exception;

	public ExceptionHandler(Throwable pException, String pLanguage) {
		// los mensajes ya estan en espanol: el idioma no cambia nada
		this.exception = pException;
	}

	/** Codigo de la primera UCIException/TorravioException de la cadena de causas ("999" si no hay). */
	public GeneralResponse manage() {
		String code = null;
		for (Throwable t = this.exception; t != null && code == null; t = t.getCause() == t ? null : t.getCause()) {
			if (t instanceof UCIException) {
				code = ((UCIException) t).getCode();
			} else if (t instanceof TorravioException) {
				code = ((TorravioException) t).getCode();
			}
		}
		if (StringUtils.isBlank(code)) {
			code = DEFAULT_CODE;
		}
		String message = this.exception == null ? null : this.exception.getMessage();
		if (StringUtils.isBlank(message) && this.exception != null && this.exception.getCause() != null) {
			message = this.exception.getCause().getMessage();
		}
		if (StringUtils.isBlank(message) && this.exception != null) {
			message = this.exception.toString();
		}
		GeneralResponse response = new GeneralResponse(code, message);
		if (this.exception != null) {
			StringWriter sw = new StringWriter();
			this.exception.printStackTrace(new PrintWriter(sw));
			response.setStackTrace(sw.toString());
		}
		return response;
	}
}
