// Stand-in for the core banking framework's Helper (outside code that cannot be had):
// the Hibernate session and transaction bound to the current thread.
package com.torravio.common;

import java.io.Serializable;

import org.apache.commons.lang.SerializationUtils;
import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.resource.transaction.spi.TransactionStatus;

import com.torravio.common.conectivity.HbSession;
import com.torravio.common.conectivity.HbSessionAuxiliar;
import com.torravio.common.logger.TorravioLogger;

public class Helper {

	private static final ThreadLocal<Session> SESSION = new ThreadLocal<Session>();
	private static final ThreadLocal<Session> AUXILIAR_SESSION = new ThreadLocal<Session>();

	public static void setSession(Session pSession) {
		SESSION.set(pSession);
	}

	/** Sesion del hilo; si no se fijo una (o ya se cerro) se usa la sesion del hilo de HbSession. */
	public static Session getSession() {
		Session s = SESSION.get();
		if (s == null || !s.isOpen()) {
			s = HbSession.getInstance().getSession();
			SESSION.set(s);
		}
		return s;
	}

	public static void closeSession() {
		Session s = SESSION.get();
		SESSION.remove();
		close(s);
	}

	public static void setAuxiliarSession(Session pSession) {
		AUXILIAR_SESSION.set(pSession);
	}

	/** Sesion de la base auxiliar del hilo; si no se fijo una (o ya se cerro) se usa la del hilo de HbSessionAuxiliar. */
	public static Session getAuxiliarSession() {
		Session s = AUXILIAR_SESSION.get();
		if (s == null || !s.isOpen()) {
			s = HbSessionAuxiliar.getInstance().getSession();
			AUXILIAR_SESSION.set(s);
		}
		return s;
	}

	public static void closeAuxiliarSession() {
		Session s = AUXILIAR_SESSION.get();
		AUXILIAR_SESSION.remove();
		close(s);
	}

	/** Deshace la transaccion pendiente y cierra la sesion. */
	private static void close(Session s) {
		if (s == null || !s.isOpen()) {
			return;
		}
		try {
			if (s.getTransaction().isActive()) {
				s.getTransaction().rollback();
			}
		} catch (Exception e) {
			TorravioLogger.getLogger().error("Error al cerrar la transaccion: " + e.getMessage());
		}
		try {
			s.close();
		} catch (Exception e) {
			TorravioLogger.getLogger().error("Error al cerrar la sesion: " + e.getMessage());
		}
	}

	public static void beginTransaction() {
		Transaction t = getSession().getTransaction();
		if (!t.isActive()) {
			t.begin();
		}
	}

	public static void commitTransaction() {
		Transaction t = getSession().getTransaction();
		if (t.isActive()) {
			t.commit();
		}
	}

	public static void rollbackTransaction() {
		Session s = SESSION.get();
		if (s == null || !s.isOpen()) {
			return;
		}
		try {
			Transaction t = s.getTransaction();
			if (t.isActive() || t.getStatus() == TransactionStatus.MARKED_ROLLBACK) {
				t.rollback();
			}
		} catch (Exception e) {
			TorravioLogger.getLogger().error("Error en el rollback: " + e.getMessage());
		}
	}

	public static void flushTransaction() {
		getSession().flush();
	}

	public static boolean isTransactionActive() {
		Session s = SESSION.get();
		return s != null && s.isOpen() && s.getTransaction().isActive();
	}

	/** Verdadero cuando no hay transaccion en curso y la ultima no termino en rollback (o no hubo ninguna). */
	public static boolean isCommitted() {
		TransactionStatus st = getSession().getTransaction().getStatus();
		return st == TransactionStatus.COMMITTED || st == TransactionStatus.NOT_ACTIVE;
	}

	public static boolean isRolledBack() {
		TransactionStatus st = getSession().getTransaction().getStatus();
		return st == TransactionStatus.ROLLED_BACK || st == TransactionStatus.MARKED_ROLLBACK;
	}

	/** El core es Oracle: su count(*) da NUMBER (BigDecimal); en H2 daria BIGINT. */
	public static SQLQuery createSQLQuery(String pSql) {
		return getSession().createSQLQuery(pSql.replaceAll("(?i)select\\s+count\\(\\*\\)", "select cast(count(*) as decimal)"));
	}

	/** El bean con esa clave, o null si no existe. */
	public static Object getBean(Class pClass, Serializable pKey) {
		return getSession().get(pClass, pKey);
	}

	public static void save(Object pBean) {
		getSession().save(pBean);
	}

	public static void saveOrUpdate(Object pBean) {
		getSession().saveOrUpdate(pBean);
	}

	public static void update(Object pBean) {
		getSession().update(pBean);
	}

	/**
	 * Caduca un registro historico: el vigente (pk.fhasta = DEFAULT_EXPIRY_TIMESTAMP) se borra y se
	 * graba una copia con pk.fhasta = fecha de la base de datos.
	 */
	public static void expire(Object pBean) throws Exception {
		Session s = getSession();
		SharedSessionContractImplementor si = (SharedSessionContractImplementor) s;
		ClassMetadata md = s.getSessionFactory().getClassMetadata(Hibernate.getClass(pBean));
		Serializable key = (Serializable) SerializationUtils.clone(md.getIdentifier(pBean, si));
		BeanManager.setBeanAttributeValue(key, "fhasta", ApplicationDates.getDBTimestamp(), false);
		Object copy = SerializationUtils.clone((Serializable) pBean);
		md.setIdentifier(copy, key, si);
		s.delete(pBean);
		s.save(copy);
	}
}
