/*
 * Optionally runs the latest message batch for the database's current date. It finds the highest
 * batch number for that date, or 0 when there is none. When AUTOMATICO is "1", it appends a
 * TLOTEMENSAJES table named TLOTEMENSAJESDETALLE with status "P" and hands the detail to
 * LoteProcess. A nonzero LoteProcess response code returns false, and otherwise the success
 * message is set.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.lote.TmessageloteKey;
import com.torravio.uci.client.UCILogger;

import java.sql.Date;


public class LoteExecuteDate extends DetailProcess {

    @Override
    public boolean process() {
        try {
            Detail pDetail = detail;
            String auto = getValue("AUTOMATICO");

            // The batch date comes from the database clock through ApplicationDates, not from the
            // detail's accounting date. That makes it independent of the date the request carries.
            Date dLote = new Date(ApplicationDates.getInstance().getDataBaseDate().getTime());
            TmessageloteKey loteKey = new TmessageloteKey(dLote, currentLote(dLote));

            // Only the String "1" triggers processing. A missing value still yields the success
            // response.
            if (auto != null && auto.compareTo("1") == 0) {
                detail = processLote(pDetail, loteKey);
                // A failed LoteProcess keeps its error response in the detail.
                if (detail.getResponse().getCode().compareTo("0") != 0) {
                    // Keeps LoteProcess's error response rather than overwriting it.
                    return false;
                }
            }
            GeneralResponse resp = new GeneralResponse("0");
            resp.setUserMessage("TRANSACCION REALIZADA CORRECTAMENTE");
            detail.setResponse(resp);
            return true;
        } catch (Exception e) {
            UCILogger.getInstance().throwing(e);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            detail.setResponse(eh.manage());
        }
        return false;
    }

    private Integer currentLote(Date pDLote) throws Exception {
        // COALESCE gives 0 when no batch exists for the date. For example, batches 2 and 5 give 5.
        UtilHB util = new UtilHB("select COALESCE(max(t.pk.numerolote),0) from com.torravio.hb.persistence.lote.Tmessagelote t " + "where t.pk.fechalote=:fecha");
        util.setDate("fecha", pDLote);
        return (Integer) util.getObject();
    }

    private Detail processLote(Detail pDetail, TmessageloteKey pKey) throws Exception {
        LoteProcess lprocess = new LoteProcess();
        // The table's second name differs from LoteExecute's TLOTEMENSAJES. The record fields are
        // the same.
        Table t = new Table("TLOTEMENSAJES", "TLOTEMENSAJESDETALLE");
        Record rec = new Record();
        t.addRecord(rec);
        rec.addField(new Field("FECHALOTE", pKey.getFechalote()));
        rec.addField(new Field("NUMEROLOTE", pKey.getNumerolote()));
        rec.addField(new Field("ESTATUS", "P"));
        // The caller's detail is modified in place before it is passed on.
        pDetail.addTable(t);
        lprocess.setDetail(pDetail);
        lprocess.process();
        return lprocess.getDetail();
    }
}
