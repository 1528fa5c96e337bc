// Stand-in for the core banking framework's TransactionalPasswordUtil (outside code that cannot be
// had): checks a user's transactional password against the one stored for the user in
// TCLAVETRANSACCIONAL (CLAVE: the core's password encryption of it, see Decrypt).
package com.torravio.security;

import com.torravio.common.Helper;
import com.torravio.common.crypto.Decrypt;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;

import java.util.List;

import org.hibernate.SQLQuery;

public class TransactionalPasswordUtil {

	private static final String SQL = "SELECT CLAVE FROM TCLAVETRANSACCIONAL WHERE CUSUARIO = :user";

	/** Verdadero solo si el usuario tiene clave transaccional y es la dada. */
	public static boolean verifyTransactionalPassword(String pUser, String pPassword) throws Exception {
		if (pUser == null || pPassword == null) {
			return false;
		}
		SQLQuery sql = Helper.createSQLQuery(SQL);
		sql.setString("user", pUser);
		List<?> list = sql.list();
		return !list.isEmpty() && list.get(0) != null && list.get(0).equals(new Decrypt().encrypt(pPassword));
	}

	/** La clave del campo TRAN_KEY del usuario del mensaje; sin ella, o si no es la suya, lanza el error. */
	public static void verifyTransactionalPassword(Detail pDetail) throws Exception {
		Field field = pDetail.findFieldByName("TRAN_KEY");
		if (field == null || field.getValue() == null
				|| !verifyTransactionalPassword(pDetail.getUser(), field.getValue().toString())) {
			throw new TorravioException("HB010", "PASSWORD TRANSACCIONAL NO VALIDO");
		}
	}
}
