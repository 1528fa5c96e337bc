/*
 * Expires user sessions whose last logged message on a given channel is older than a cutoff. The
 * parameters are comma-separated, with the idle time in seconds at index 1 and the channel at
 * index 2. The cutoff is the database time minus that many seconds. The query returns the matching
 * current sessions, each one is expired through the helper, and all changes commit together. It
 * returns a count message, null when nothing matched, or the error text after a rollback attempt.
 */
package com.torravio.uci.core.tasks;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.safe.Tusersesion;
import com.torravio.uci.client.ToDo;
import com.torravio.uci.client.UCILogger;

import java.sql.Timestamp;
import java.util.List;

import org.hibernate.Session;

public class InactiveSessions implements ToDo {

    public static final UCILogger LOGGER = UCILogger.getInstance();

    /**
     * A session qualifies only if it has at least one message-log entry on the channel and the
     * latest one is before the cutoff; sessions with no entries on that channel are never
     * selected.
     */
    private static final String HQL_INACTIVESESSION = "FROM com.torravio.hb.persistence.safe.Tusersesion tus WHERE tus.pk.sesion" + //
                    " IN (SELECT m.sesion FROM com.torravio.hb.persistence.uci.Tmessagelog m" + //
                    " WHERE m.sesion IN (SELECT tus2.pk.sesion FROM com.torravio.hb.persistence.safe.Tusersesion tus2" + //
                    " WHERE tus2.pk.fhasta = :fhasta) AND m.ccanal = :canal" + //
                    " GROUP BY m.sesion HAVING MAX(m.freal) < :fechaAct) AND tus.pk.fhasta = :fhasta";

    @Override
    public String execute(String parameters) {
        String data = null;
        Session session = HbSession.getInstance().openSession();
        List<Tusersesion> sessions;
        Helper.setSession(session);
        try {
            String param[] = parameters.split(",");
            long freal = ApplicationDates.getDBTimestamp().getTime();
            InactiveSessions.LOGGER.info("Segundos: " + param[1]);
            // Seconds become milliseconds before the subtraction, so a param[1] of 900 puts the
            // cutoff fifteen minutes before the database time.
            freal = freal - Long.parseLong(param[1]) * 1000L;
            Timestamp fechaAct = new Timestamp(freal);
            Helper.beginTransaction();
            InactiveSessions.LOGGER.info("Canal: " + param[2]);

            sessions = executeQuery(session, param[2], fechaAct);

            for (Tusersesion userSession : sessions) {
                Helper.expire(userSession);
            }
            int count = sessions.size();
            if (count > 0) {
                data = "Registros actualizados " + count + " Fecha de Referencia " + fechaAct;
            }

            Helper.commitTransaction();
            InactiveSessions.LOGGER.info("Ejecucion exitosa de InactiveSessions");
        }
        catch (Exception e) {
            data = e.getMessage();
            if (Helper.getSession().getTransaction() != null) {
                InactiveSessions.LOGGER.warning("ROLLBACK en InactiveSessions.execute");
                // A failing rollback is only logged, so the method still returns the original
                // error text instead of throwing.
                try {
                    Helper.rollbackTransaction();
                }
                catch (Exception e2) {
                    InactiveSessions.LOGGER.warning("No se pudo efecutar un ROLLBACK en InactiveSessions.execute: " + e.getMessage());
                }
            }
            InactiveSessions.LOGGER.throwing(e);
            return data;
        }
        finally {
            Helper.closeSession();
        }
        return data;
    }

    private List<Tusersesion> executeQuery(Session session, String channel, Timestamp fechaAct) {
        UtilHB query = new UtilHB(InactiveSessions.HQL_INACTIVESESSION, session);
        query.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        query.setString("canal", channel);
        query.setTimestamp("fechaAct", fechaAct);
        return query.getList(false);
    }
}
