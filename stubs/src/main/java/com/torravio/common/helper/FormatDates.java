// Stand-in for the core banking framework's FormatDates (outside code that cannot be had):
// the date formats of the applications.
package com.torravio.common.helper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class FormatDates {

	private static final FormatDates INSTANCE = new FormatDates();

	public static FormatDates getInstance() {
		return INSTANCE;
	}

	/** Formato de una duracion (milisegundos como fecha): segundos y milisegundos. */
	public DateFormat getTimeCountFormat() {
		SimpleDateFormat f = new SimpleDateFormat("ss.SSS");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f;
	}
}
