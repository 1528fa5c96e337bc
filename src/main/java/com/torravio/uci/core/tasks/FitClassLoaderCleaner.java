/*
 * Switches selected command rows back to normal loading and deletes the current command formats in
 * one transaction. It loads the Tcommandmanagement rows whose ejecutadopor equals the second
 * comma-separated parameter and sets each to "F". It then reuses the same query helper to delete
 * every Tcomandsformat row whose fhasta equals the default expiry timestamp. A transaction is
 * begun only if either list is non-empty. The result reports both counts, or the exception message
 * after rollback.
 */
package com.torravio.uci.core.tasks;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.gene.Tcomandsformat;
import com.torravio.hb.persistence.trans.Tcommandmanagement;
import com.torravio.uci.client.ToDo;
import com.torravio.uci.client.UCILogger;

import java.util.List;

import org.hibernate.Session;

public class FitClassLoaderCleaner implements ToDo {

    public static final UCILogger LOGGER = UCILogger.getInstance();

    @Override
    public String execute(String pParameters) throws Exception {
        Session session = HbSession.getInstance().openSession();
        Helper.setSession(session);
        boolean transactionInitiated = false;
        String result;

        try {
            // Only the second item is read, so "x,T1" selects rows whose ejecutadopor is T1. Fewer
            // than two items throws ArrayIndexOutOfBoundsException, which the catch returns as the
            // message.
            String parameters[] = pParameters.split(",");
            String hqlCommands = "FROM com.torravio.hb.persistence.trans.Tcommandmanagement tcm WHERE tcm.ejecutadopor=:ejecutadoPor";
            UtilHB utilHb = new UtilHB(hqlCommands, session);
            utilHb.setString("ejecutadoPor", parameters[1]);
            List<Tcommandmanagement> tcmList = utilHb.getList(false);

            if (!tcmList.isEmpty()) {
                Helper.beginTransaction();
                transactionInitiated = true;
            }

            /* Regresa el estado de ejecutadoPor al 'F' */
            for (Tcommandmanagement tcm : tcmList) {
                FitClassLoaderCleaner.LOGGER.info("Eliminando carga en FitClassLoader para " + tcm.getComando());
                tcm.setEjecutadopor("F");
                session.update(tcm);
            }

            String hqlFitClassLoeaderCommands = "FROM com.torravio.hb.persistence.gene.Tcomandsformat tcf WHERE tcf.pk.fhasta=:fhasta";
            utilHb.setSentence(hqlFitClassLoeaderCommands);
            utilHb.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            List<Tcomandsformat> tcfList = utilHb.getList(false);

            /* Eliminar de TFormatoComandos los comandos vigentes */
            if (!tcfList.isEmpty() && !transactionInitiated) {
                Helper.beginTransaction();
            }
            for (Tcomandsformat tcf : tcfList) {
                FitClassLoaderCleaner.LOGGER.info("Eliminando comando " + tcf.getPk().getComando() + " de TFORMATOCOMANDOS");
                session.delete(tcf);
            }
            // When both lists were empty no transaction was begun here, so whether a commit runs
            // depends on what the session reports.
            if (Helper.getSession().getTransaction() != null) {
                Helper.commitTransaction();
            }
            result = "Cambiados " + tcmList.size() + " comandos de carga en caliente a carga normal y Eliminados " + tcfList.size() + " comandos de TFORMATOCOMANDOS";
        }
        catch (Exception e) {
            result = e.getMessage();
            if (Helper.getSession().getTransaction() != null) {
                Helper.rollbackTransaction();
            }
            return result;
        }
        finally {
            // The session opened above is closed directly on both the success and the error path.
            session.close();
        }
        return result;
    }
}
