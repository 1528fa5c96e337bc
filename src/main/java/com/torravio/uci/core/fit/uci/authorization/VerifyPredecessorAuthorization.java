package com.torravio.uci.core.fit.uci.authorization;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.SQLQuery;

/**
 * Las reglas de autorizacion de una transaccion se aplican en orden de numero
 * (TASIGNACIONAUTORIZADORREGLAS): un mensaje llega a una regla cuando las anteriores ya lo
 * autorizaron definitivamente (TAUTORIZACIONTRANSACCION).
 */
public class VerifyPredecessorAuthorization {

	private static final String SQL_REGLAS = "select distinct creglaautorizacion from TASIGNACIONAUTORIZADORREGLAS "
			+ "where csubsistema=:csubsistema and ctransaccion=:ctransaccion and versiontransaccion=:versiontransaccion "
			+ "and creglaautorizacion<=:regla and fhasta=:fhasta order by creglaautorizacion";

	private static final String SQL_AUTORIZADA = "select count(*) from TAUTORIZACIONTRANSACCION "
			+ "where numeromensaje=:numeromensaje and creglaautorizacion=:regla and csubsistema=:csubsistema and ctransaccion=:ctransaccion "
			+ "and versiontransaccion=:versiontransaccion and cestatusautorizacion=:estado and fhasta=:fhasta";

	/**
	 * Las reglas de la transaccion hasta la dada, en orden; la ultima es la dada (la lista es vacia
	 * si la regla no esta asignada).
	 */
	@SuppressWarnings("unchecked")
	public List<Integer> obtainPredecessorForAuthorization(String pSubsystem, String pTransaction, String pVersion, Integer pRule) throws Exception {
		SQLQuery query = Helper.createSQLQuery(SQL_REGLAS);
		query.setString("csubsistema", pSubsystem);
		query.setString("ctransaccion", pTransaction);
		query.setString("versiontransaccion", pVersion);
		query.setInteger("regla", pRule);
		query.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		List<Integer> reglas = new ArrayList<Integer>();
		for (Object regla : (List<Object>) query.list()) {
			reglas.add(((Number) regla).intValue());
		}
		if (!reglas.isEmpty() && !reglas.get(reglas.size() - 1).equals(pRule)) {
			reglas.clear();
		}
		return reglas;
	}

	/** Verdadero si el mensaje esta autorizado definitivamente en cada regla de la lista antes de la ultima. */
	public Boolean verifyPredecessorAuthorization(List<Integer> pRules, String pSubsystem, String pTransaction, String pVersion, String pMessage) throws Exception {
		for (int i = 0; i < pRules.size() - 1; i++) {
			SQLQuery query = Helper.createSQLQuery(SQL_AUTORIZADA);
			query.setString("numeromensaje", pMessage);
			query.setInteger("regla", pRules.get(i));
			query.setString("csubsistema", pSubsystem);
			query.setString("ctransaccion", pTransaction);
			query.setString("versiontransaccion", pVersion);
			query.setString("estado", TransactionStatusTypes.AUTORIZADO.getStatus());
			query.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			if (((Number) query.uniqueResult()).intValue() == 0) {
				return Boolean.FALSE;
			}
		}
		return Boolean.TRUE;
	}
}
