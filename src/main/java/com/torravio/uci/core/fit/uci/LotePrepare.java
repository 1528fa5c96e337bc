/*
 * Prepares a stored message batch so it can be run again. It reads FECHALOTE in dd-MM-yyyy form
 * and NUMEROLOTE, then loads the batch. When the detail carries a TLOTEMENSAJES record, a null
 * status clears the failed detail results and copies the subsystem, transaction, version and
 * structure onto the batch. Status "P" with errors clears them and resets the batch header.
 * Without that table, the reset happens only when VERIFYBD is "1" and the stored batch is "P" with
 * errors. Everything is flushed before success is returned.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.lote.Tmessagelote;
import com.torravio.hb.persistence.lote.TmessageloteKey;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.UCIException;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.hibernate.SQLQuery;

public class LotePrepare extends DetailProcess {

    public static final UCILogger LOGGER = UCILogger.getInstance();

    /**
     * Clears the result only on rows whose code is not '0'. Under SQL rules, rows whose code is
     * NULL do not match <> '0' and are left untouched.
     */
    private String sqlDETALLELOTE = " update tlotemensajesdetalle set codigoresultado = null, "
                                    + " textoerror = null "
                                    + " where numerolote =:numerolote "
                                    + " and fechalote =:fechalote "
                                    + " and codigoresultado <> '0' ";
    /**
     * Resets the batch header's status and error count so the batch reads as not yet processed.
     */
    private String sqlLOTE = " update tlotemensajes set estatus = null, numeroerroresproceso = null "
                             + " where numerolote = :numerolote "
                             + " and fechalote =:fechalote ";

    @Override
    public boolean process() {
        try {

            Date dLote = getFechaLote("FECHALOTE");
            Integer nLote = getNumLote("NUMEROLOTE");
            TmessageloteKey loteKey = new TmessageloteKey(dLote, nLote);
            // A missing batch leaves lote null. Nothing is prepared, and process still returns
            // true.
            Tmessagelote lote = (Tmessagelote) Helper.getBean(Tmessagelote.class, loteKey);
            LOGGER.info("Datos del lote " + dLote + " " + nLote);
            boolean blnverifyRejecute = verifyRejecute(lote);

            if (lote != null) {
                prepareLote(dLote, nLote, lote, blnverifyRejecute);
            }
            Helper.flushTransaction();
            LOGGER.info("Lote ha sido preprocesado");
            return true;
        } catch (Exception e) {
            LOGGER.throwing(e);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            detail.setResponse(eh.manage());
        }
        return false;
    }

    private boolean verifyRejecute(Tmessagelote lote) {
        // The value is compared with equals, so only the String "1" enables the check. An Integer
        // 1 would not.
        boolean blnctlrejecute = detail.findFieldByName("VERIFYBD") != null && "1".equals(detail.findFieldByName("VERIFYBD").getValue());
        boolean rejecute = false;

        if (blnctlrejecute && lote != null) {
            // Example: 2 errors and status "P" give true. Zero or null errors, or any other
            // status, give false.
            rejecute = lote.getNumeroerroresproceso() != null && lote.getNumeroerroresproceso().intValue() > 0 && lote.getEstatus() != null
                       && "P".equals(lote.getEstatus());
        }

        return rejecute;
    }

    private void prepareLote(Date pFechaLote, Integer pNumLote, Tmessagelote lote, boolean blnverifyRejecute) throws Exception {
        Table tlote = detail.findTableByName("TLOTEMENSAJES");
        // When the table is present, it decides what happens and the VERIFYBD result is ignored.
        if (tlote != null) {
            // Only the first record of the table is read.
            if (tlote.getRecordCount() > 0) {
                Record r = tlote.getRecords().iterator().next();
                String status = r.findFieldByNameCreate("ESTATUS").getStringValue();
                Integer error = r.findFieldByNameCreate("NUMEROERRORESPROCESO").getIntegerValue();
                LOGGER.info("EstausLote:" + status);
                // A null status clears failed detail rows first, then stores the record's
                // transaction fields on the batch.
                if (status == null) {
                    String subsistema = r.findFieldByNameCreate("CSUBSISTEMA").getStringValue();
                    String transaccion = r.findFieldByNameCreate("CTRANSACCION").getStringValue();
                    String version = r.findFieldByNameCreate("VERSIONTRANSACCION").getStringValue();
                    String estructura = r.findFieldByNameCreate("CESTRUCTURA").getStringValue();
                    LOGGER.info("Datos Lote Sub: " + subsistema + "Trn: " + transaccion + "Ver: " + version + "Est:" + estructura);
                    updateLoteDetalle(pFechaLote, pNumLote);
                    lote.setCsubsistema(subsistema);
                    lote.setCtransaccion(transaccion);
                    lote.setVersiontransaccion(version);
                    lote.setCestructura(estructura);
                    Helper.update(lote);
                }
                // Example: status "P" with 3 errors resets both tables. A null status never passes
                // this test, because status must be non-null.
                boolean reproceso = status != null && error != null && "P".equals(status) && error.intValue() > 0;
                if (reproceso) {
                    LOGGER.info("Estatus " + status + " Errores: " + error);
                    updateTLote(pFechaLote, pNumLote);
                }
            }
        } else if (blnverifyRejecute) {
            updateTLote(pFechaLote, pNumLote);
        }
    }

    /**
     * Detail rows are cleared before the header. Both updates share the session that process()
     * flushes.
     */
    private void updateTLote(Date pFechaLote, Integer pNumLote) throws Exception {
        updateLoteDetalle(pFechaLote, pNumLote);
        updateLote(pFechaLote, pNumLote);
    }

    private Date getFechaLote(String pField) throws Exception {
        Object date = detail.findFieldByNameCreate(pField).getValue();
        if (date == null) {
            throw new UCIException("UCIERR", "ERROR AL OBTENER EL CAMPO " + pField);
        } else {
            // A value that does not parse as dd-MM-yyyy throws ParseException, which process()
            // turns into an error response.
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");
            return new Date(sdf2.parse(date.toString()).getTime());
        }
    }

    private Integer getNumLote(String pField) throws Exception {
        Object value = detail.findFieldByNameCreate(pField).getValue();
        if (value == null) {
            throw new UCIException("UCIERR", "ERROR AL OBTENER EL CAMPO " + pField);
        } else {
            // BeanManager converts the value, so strings as well as numbers can reach this point.
            // A null value is rejected before conversion.
            return (Integer) BeanManager.convertObject(value, Integer.class);
        }
    }

    /**
     * The native update runs right away in the current transaction. The loaded lote entity is not
     * refreshed by it.
     */
    private void updateLoteDetalle(Date pFechaLote, Integer pNumLote) throws Exception {
        SQLQuery qry = Helper.createSQLQuery(this.sqlDETALLELOTE);
        qry.setInteger("numerolote", pNumLote);
        qry.setDate("fechalote", pFechaLote);
        qry.executeUpdate();
    }

    /**
     * Resets status and error count for the one batch identified by number and date.
     */
    private void updateLote(Date pFechaLote, Integer pNumLote) throws Exception {
        SQLQuery qry = Helper.createSQLQuery(this.sqlLOTE);
        qry.setInteger("numerolote", pNumLote);
        qry.setDate("fechalote", pFechaLote);
        qry.executeUpdate();
    }
}
