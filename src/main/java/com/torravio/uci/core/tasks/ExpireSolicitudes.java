/*
 * Closes out stale requests with a single native UPDATE. Every tsolicitud row in subsystem
 * SUBSYSTEM with status SOLICITADA and an fhasta still equal to the default expiry timestamp gets
 * status NO_PROCESADA and an fhasta of the database's current time. Because fhasta changes, a row
 * matches only once, and a rerun leaves it alone. The method returns a count message when rows
 * changed and null when none did. On failure it rolls back and returns the exception's cause
 * message, or its own message if there is no cause.
 */
package com.torravio.uci.core.tasks;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.uci.client.ToDo;
import com.torravio.uci.client.UCILogger;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class ExpireSolicitudes implements ToDo {

    public static final UCILogger LOGGER = UCILogger.getInstance();

    private static final String NO_PROCESADA = "006";

    private static final String SOLICITADA = "001";

    private static final String SUBSYSTEM = "05";

    private static final String SQL_SOLICITUDES = "UPDATE tsolicitud " + //
                    "SET fhasta = :freal," + //
                    " cestatussolicitud = :status" + //
                    " WHERE cestatussolicitud = :solicitada AND" + //
                    " csubsistema = :subsystem AND" + //
                    " fhasta = :fhasta ";

    @Override
    public String execute(String pParameters) throws Exception {
        String data = null;
        Session session = null;
        SQLQuery query;
        int count;

        try {
            session = HbSession.getInstance().openSession();
            Helper.setSession(session);
            Helper.beginTransaction();

            query = session.createSQLQuery(ExpireSolicitudes.SQL_SOLICITUDES);
            // The new fhasta is taken from the database clock, not the JVM clock.
            query.setTimestamp("freal", ApplicationDates.getDBTimestamp());
            query.setString("status", ExpireSolicitudes.NO_PROCESADA);

            query.setString("solicitada", ExpireSolicitudes.SOLICITADA);
            query.setString("subsystem", ExpireSolicitudes.SUBSYSTEM);
            query.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

            count = query.executeUpdate();
            // Zero updated rows leave data null, so callers see null rather than a zero count.
            if (count > 0) {
                data = "Registros actualizados " + count;
            }

            Helper.commitTransaction();
            ExpireSolicitudes.LOGGER.debug("COMIT EN ExpireSolicitudes.execute");
        }
        catch (Exception e) {
            data = e.getCause() != null ? e.getCause().getMessage() : e.getMessage();

            // Rollback is attempted only when the session reports a transaction, and the catch
            // returns the error text instead of rethrowing.
            if ((Helper.getSession().getTransaction() != null)) {
                ExpireSolicitudes.LOGGER.debug("ROLLBACK LUEGO DE CATCH ExpireSolicitudes.execute: " + e.getMessage());
                Helper.rollbackTransaction();
            }

            return data;
        }
        // El finally se ejecutara sin importar si hubo o no 
        // una o varias excepciones
        finally {
            if (Helper.getSession() != null) {
                Helper.closeSession();
            }
        }

        return data;
    }

}
