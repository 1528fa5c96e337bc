package com.torravio.uci.core.fit.uci.authorization;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.SQLQuery;

/**
 * Los superiores de un autorizador: su superior en TAUTORIZADORES, el superior de este, y asi
 * hasta el ultimo (sin repetir ninguno).
 */
public class ObtainSuperiorUser {

	private static final String SQL_SUPERIOR = "select cusuariosuperior from TAUTORIZADORES where cusuario=:cusuario and fhasta=:fhasta";

	public List<String> obtainSuperiorUsers(String pUser) throws Exception {
		List<String> superiores = new ArrayList<String>();
		String usuario = pUser;
		while (true) {
			SQLQuery query = Helper.createSQLQuery(SQL_SUPERIOR);
			query.setString("cusuario", usuario);
			query.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			usuario = (String) query.uniqueResult();
			if (usuario == null || usuario.trim().length() == 0 || usuario.equals(pUser) || superiores.contains(usuario)) {
				return superiores;
			}
			superiores.add(usuario);
		}
	}
}
