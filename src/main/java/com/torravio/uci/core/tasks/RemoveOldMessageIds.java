/*
 * Deletes rows of tmensajespendientesrespuestaid whose ingreso is more than 15 minutes before the
 * database timestamp, inside its own session and transaction. It returns a count message only when
 * rows were deleted, and null otherwise.
 */
package com.torravio.uci.core.tasks;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.uci.client.ToDo;
import com.torravio.uci.client.UCILogger;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.hibernate.SQLQuery;

/**
 * Backend para limpiar los mensajes de respuestas
 * 
 */
public class RemoveOldMessageIds implements ToDo {

    public static final UCILogger LOGGER = UCILogger.getInstance();

    /**
     * Metodo de limpieza de la tabla, elimina los registros de mas de
     * 15 minutos
     */
    public String execute(String pParamaters) throws Exception {
        Helper.setSession(HbSession.getInstance().openSession());
        String data = null;
        try {
            Helper.beginTransaction();
            SQLQuery qry = Helper.createSQLQuery("delete tmensajespendientesrespuestaid where ingreso<:ref");
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTimeInMillis(ApplicationDates.getDBTimestamp().getTime());
            // The cutoff is measured from the database clock, not the JVM clock, so 10:30:00 on
            // the database gives a cutoff of 10:15:00.
            cal.add(Calendar.MINUTE, -15);
            Timestamp time = new Timestamp(cal.getTimeInMillis());
            qry.setTimestamp("ref", time);
            int count = qry.executeUpdate();
            // When nothing is deleted, data stays null.
            if(count> 0)
                data = "Registros eliminados " + count;
            Helper.commitTransaction();
        } catch (Exception e) {
            // The exception is swallowed after rollback, so the caller gets null and does not see
            // the failure. The session is still closed in finally.
            Helper.rollbackTransaction();
        } finally {
            Helper.closeSession();
        }
        return data;
    }
}
