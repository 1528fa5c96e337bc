package com.torravio.uci.core.fit.uci.authorization;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.security.util.UserStatus;

import org.hibernate.SQLQuery;

/**
 * Un autorizador esta activo cuando es autorizador vigente (TAUTORIZADORES), su usuario vigente
 * esta activo (TUSUARIOS) y tiene una sesion vigente (TUSUARIOSESIONES).
 */
public class VerifyActiveAuthorizerUser {

	private static final String SQL_ACTIVE = "select count(*) from TAUTORIZADORES a, TUSUARIOS u "
			+ "where a.cusuario=:cusuario and a.fhasta=:fhasta and u.cusuario=a.cusuario and u.fhasta=:fhasta and u.cestatususuario=:status "
			+ "and exists (select 1 from TUSUARIOSESIONES s where s.cusuario=a.cusuario and s.fhasta=:fhasta)";

	public boolean verifyActiveUser(String pUser) throws Exception {
		SQLQuery query = Helper.createSQLQuery(SQL_ACTIVE);
		query.setString("cusuario", pUser);
		query.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		query.setString("status", UserStatus.ACTIVO.getValue());
		return ((Number) query.uniqueResult()).intValue() > 0;
	}
}
