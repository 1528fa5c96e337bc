/*
 * Static Hibernate helpers. Two reads list the active channels and the devices of one channel, and
 * one native insert records a device event. Each of these opens its own session and closes it in a
 * finally block. initSession and closeSession manage the session held by Helper and log failures
 * instead of throwing them.
 */
package com.torravio.uci.server.manager;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.hb.persistence.gene.Tchannels;
import com.torravio.hb.persistence.uci.Tdevice;
import com.torravio.uci.client.UCILogger;

import java.sql.Timestamp;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Acceso a la base de datos del servidor: canales, dispositivos y eventos de dispositivos.
 */
public class DataAccess {

	/**
	 * Only channels whose fhasta equals the default expiry timestamp are active; they are ordered
	 * by channel code.
	 */
	private static final String HQL_CHANNELS = "from com.torravio.hb.persistence.gene.Tchannels tc where tc.pk.fhasta = :fhasta order by tc.pk.ccanal";

	private static final String HQL_DEVICES = "from com.torravio.hb.persistence.uci.Tdevice td where td.pk.ccanal = :channel order by td.pk.cdispositivo";

	private static final String SQL_EVENT = "insert into tdispositivoeventos (ccanal, cdispositivo, fstatus, tipo, mensaje) values (:channel, :device, :time, :type, :message)";

	/**
	 * Abre la sesion del hilo si no tiene una.
	 */
	public static void initSession() {
		try {
			// Opens a new session only when Helper holds none or holds a closed one.
			if (Helper.getSession() == null || !Helper.getSession().isOpen()) {
				Helper.setSession(HbSession.getInstance().openSession());
			}
		} catch (Exception e) {
			UCILogger.getInstance().throwing(e);
		}
	}

	public static void closeSession() {
		try {
			Helper.closeSession();
		} catch (Exception e) {
			UCILogger.getInstance().throwing(e);
		}
	}

	public static List<Tchannels> getChannels() throws Exception {
		// Uses a separate session, so these reads do not depend on the session held by Helper.
		Session session = HbSession.getInstance().openSession();
		try {
			return session.createQuery(HQL_CHANNELS).setParameter("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP).list();
		} finally {
			session.close();
		}
	}

	public static List<Tdevice> getDevices(String channel) throws Exception {
		Session session = HbSession.getInstance().openSession();
		try {
			return session.createQuery(HQL_DEVICES).setParameter("channel", channel).list();
		} finally {
			session.close();
		}
	}

	public static void addEvent(String channel, String device, DeviceEventTypes type, String message) throws Exception {
		Session session = HbSession.getInstance().openSession();
		try {
			// The commit runs only if executeUpdate succeeds; on an exception the session is
			// closed without committing.
			Transaction tx = session.beginTransaction();
			session.createSQLQuery(SQL_EVENT).setParameter("channel", channel).setParameter("device", device)
					.setParameter("time", new Timestamp(System.currentTimeMillis())).setParameter("type", type.name())
					.setParameter("message", message == null ? null : message.length() > 4000 ? message.substring(0, 4000) : message)
					.executeUpdate();
			tx.commit();
		} finally {
			session.close();
		}
	}
}
