/*
 * Writes one row to testadocajero for an ATM status report. Channel, device, LUNO, descriptor and
 * status are read from the 911 parser, stamped with the server's current time, and inserted in a
 * Hibernate session and transaction of their own.
 */
package com.torravio.uci.core.atm;

import com.torravio.common.conectivity.HbSession;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.core.transform.parser.Parser911;

import java.sql.Timestamp;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Registra el estado que reporta un cajero en un mensaje 911 de tipo 12 (TESTADOCAJERO): canal y
 * dispositivo que lo recibieron, terminal, descriptor e informacion del estado, con su hora.
 */
public class ATMStatus {

	private static final String SQL_STATUS = "insert into testadocajero (ccanal, cdispositivo, luno, festado, descriptor, estado) values (:channel, :device, :luno, :time, :descriptor, :status)";

	private final Parser911 parser;

	public ATMStatus(Parser911 pParser) {
		this.parser = pParser;
	}

	public void process() throws Exception {
		String luno = value("LUNO");
		String descriptor = value("DESCRIPTOR");
		String status = value("STATUS");
		// The finally block closes the session whether or not the insert succeeds.
		Session session = HbSession.getInstance().openSession();
		try {
			Transaction tx = session.beginTransaction();
			session.createSQLQuery(SQL_STATUS).setParameter("channel", value("CHANNEL")).setParameter("device", value("DEVICE"))
					.setParameter("luno", luno).setParameter("time", new Timestamp(System.currentTimeMillis()))
					.setParameter("descriptor", descriptor).setParameter("status", status).executeUpdate();
			tx.commit();
		} finally {
			session.close();
		}
		// Logged only after the commit; if the insert throws, the exception propagates and nothing
		// is logged.
		UCILogger.getInstance().info("Estado del cajero " + luno + ": " + descriptor + " " + status);
	}

	private String value(String pKey) throws Exception {
		Object v = this.parser.getFieldValue(pKey);
		// An absent field becomes null rather than the text "null".
		return v == null ? null : v.toString();
	}
}
