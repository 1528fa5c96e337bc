/*
 * Singleton facade over the log4j logger named UCI; warning maps to warn and severe maps to error.
 */
package com.torravio.uci.client;

import org.apache.log4j.Logger;

/**
 * Bitacora de UCI sobre log4j.
 */
public class UCILogger {

	private static final UCILogger instance = new UCILogger();

	private static final Logger logger = Logger.getLogger("UCI");

	private UCILogger() {
	}

	public static UCILogger getInstance() {
		return instance;
	}

	public static Logger getLogger() {
		return logger;
	}

	public void info(String message) {
		logger.info(message);
	}

	public void debug(String message) {
		logger.debug(message);
	}

	public void debug(String message, Throwable e) {
		logger.debug(message, e);
	}

	public void warning(String message) {
		logger.warn(message);
	}

	public void severe(String message) {
		logger.error(message);
	}

	/**
	 * Logs at error level with the exception's own message, which is null for exceptions that have
	 * none, and attaches the stack trace.
	 */
	public void throwing(Throwable e) {
		logger.error(e.getMessage(), e);
	}
}
