/*
 * Sets a new status on active users whose most recent login is older than a number of days, using
 * one native UPDATE. The day count sits at index 1 and the new status at index 2 of the
 * comma-separated parameters. Both are parsed before the session opens, so bad input throws
 * straight to the caller. It returns a count message, null when no row changed, or the Hibernate
 * error message after rollback.
 */
package com.torravio.uci.core.tasks;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.security.util.UserStatus;
import com.torravio.uci.client.ToDo;
import com.torravio.uci.client.UCILogger;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;

public class InactiveUsers implements ToDo {
    public static final UCILogger LOGGER = UCILogger.getInstance();

    /**
     * The date test uses database date arithmetic, so with days 90 a user whose latest
     * fultimoingreso is more than 90 days before sysdate matches; users with no summary rows never
     * match.
     */
    private static final String SQL_INACTIVE = "UPDATE tusuarios SET cestatususuario = :status " + //
                    " WHERE  cusuario IN  (SELECT cusuario FROM " + //
                    " (SELECT cusuario, max(fultimoingreso) ult FROM tusuariosesionesresumen " + //
                    " GROUP by cusuario) " + //
                    " WHERE ult < sysdate - :days ) " + //
                    " AND fhasta = to_date('2999-12-31','yyyy-mm-dd') " + //
                    " AND cestatususuario = :oldStatus";

    @Override
    public String execute(String pParamaters) throws Exception {
        String param[] = pParamaters.split(",");
        Integer days = Integer.valueOf(param[1]);
        String status = param[2];

        InactiveUsers.LOGGER.info("Buscando usuarios con mas de " + days + " dias de inactividad...");

        Helper.setSession(HbSession.getInstance().openSession());
        Helper.beginTransaction();
        SQLQuery query;
        String data = null;
        try {
            query = Helper.createSQLQuery(InactiveUsers.SQL_INACTIVE);
            query.setString("status", status);
            query.setInteger("days", days);
            query.setString("oldStatus", UserStatus.ACTIVO.getValue());
            int count = query.executeUpdate();
            if (count > 0) {
                data = "Registros actualizados " + count;
            }
            Helper.commitTransaction();
            InactiveUsers.LOGGER.info("Ejecucion exitosa de InactiveUsers");
        }
        catch (HibernateException e) {
            data = e.getMessage();
            Helper.rollbackTransaction();
            return data;
        }
        finally {
            Helper.closeSession();
        }

        return data;
    }
}
