package com.torravio.uci.core.tasks;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.uci.client.ToDo;
import com.torravio.uci.client.UCILogger;

import java.sql.Timestamp;

import org.hibernate.SQLQuery;

/**
 * Backend para limpiar los mensajes de respuestas de HiperFirmas
 * 
 */
public class RemoveLogRespuestaHiperfirmas implements ToDo {

    public static final UCILogger LOGGER = UCILogger.getInstance();
    private static final String SQL_HIPERFIRMAS= "DELETE TLOGRESPUESTAHIPERFIRMAS p WHERE p.frespuesta < :fdesde";


    /**
     * Metodo de limpieza de la tabla, recibe en el segundo valor del parametro (separado por comas) el tiempo en segundos anterior al instante de tiempo actual en el que deben mantenerse los registros, por ejemplo para eliminar los registros de hace mas de 3 segundos se puede indicar el valor 3
     */
    public String execute(String pParamaters) throws Exception {
        Helper.setSession(HbSession.getInstance().openSession());
        String data = null;
        try {
            Helper.beginTransaction();
            SQLQuery query = Helper.createSQLQuery(SQL_HIPERFIRMAS);
            // The second comma-separated value is a number of seconds. "x,3600" deletes rows older
            // than one hour by database time. A missing or non-numeric value throws here and its
            // message is returned.
            String[] param=pParamaters.split(",");
            long freal=ApplicationDates.getDBTimestamp().getTime();
            freal=freal-Long.parseLong(param[1])*1000;
            
            Timestamp fechaAct = new Timestamp(freal);
            query.setTimestamp("fdesde",(fechaAct));
            int count = query.executeUpdate();
            // When nothing is deleted, null is returned.
            if(count> 0)
                data = "Registros eliminados " + count;
            Helper.commitTransaction();
        } catch (Exception e) {
            // The cause's message is preferred. Rollback runs only if the transaction is still
            // open.
            data = e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
            if (Helper.isTransactionActive())
                Helper.rollbackTransaction();
        } finally {
            Helper.closeSession();
        }
        return data;
    }
}
