// Stand-in for the core banking server's sign-in service (outside code that cannot be had): issues
// the token that the web-service beans ask for (TokenRequester, the transaction of json.properties)
// to a current active user of TUSUARIOS (CUSUARIO), a new one for each request.
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.Uid;
import com.torravio.common.exception.TorravioException;
import com.torravio.security.util.UserStatus;
import com.torravio.uci.core.fit.uci.DetailProcess;

import org.hibernate.SQLQuery;

/**
 * Responde los campos CODE, MESSAGECODE y TOKEN; un usuario que no existe o no esta activo es un error.
 */
public class SignInToken extends DetailProcess {

	private static final String SQL = "SELECT COUNT(*) FROM TUSUARIOS WHERE CUSUARIO = :user AND FHASTA = :fhasta AND CESTATUSUSUARIO = :status";

	@Override
	public boolean process() throws Exception {
		String user = getValue("CUSUARIO");
		SQLQuery sql = Helper.createSQLQuery(SQL);
		sql.setString("user", user);
		sql.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		sql.setString("status", UserStatus.ACTIVO.getValue());
		if (((Number) sql.uniqueResult()).intValue() == 0) {
			throw new TorravioException("SEG-0001", "USUARIO " + user + " NO REGISTRADO O INACTIVO");
		}
		detail.findFieldByNameCreate("CODE").setValue("0");
		detail.findFieldByNameCreate("MESSAGECODE").setValue("TOKEN GENERADO");
		detail.findFieldByNameCreate("TOKEN").setValue(Uid.getString());
		return true;
	}
}
