// Stand-in for the core banking framework's ApplicationDates (outside code that cannot be had):
// the database date and the expiry date of current historical records.
package com.torravio.common;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.Instant;

public class ApplicationDates {

	public static final Timestamp DEFAULT_EXPIRY_TIMESTAMP = Timestamp.valueOf("2999-12-31 00:00:00");
	public static final Date DEFAULT_EXPIRY_DATE = Date.valueOf("2999-12-31");

	private static final ApplicationDates INSTANCE = new ApplicationDates();

	public static ApplicationDates getInstance() {
		return INSTANCE;
	}

	/** Fecha y hora actual del reloj, en cada llamada (CURRENT_TIMESTAMP de H2 no cambia en una transaccion). */
	public static Timestamp getDBTimestamp() {
		return Timestamp.from(Instant.now());
	}

	/** Fecha (sin hora) de la base de datos. */
	public static Date getDBDate() {
		return Date.valueOf(getDBTimestamp().toString().substring(0, 10));
	}

	public static Timestamp getDefaultExpiryTimestamp() {
		return DEFAULT_EXPIRY_TIMESTAMP;
	}

	public static Date getDefaultExpiryDate() {
		return DEFAULT_EXPIRY_DATE;
	}

	public Date getDataBaseDate() {
		return getDBDate();
	}
}
