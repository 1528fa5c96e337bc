/*
 * Processes one batch on its own thread, in its own Hibernate session and transaction. run resets
 * the shared record counter, runs the optional listener's preProcess, reads the count of the
 * batch's pending detail rows into a control record, and then starts one LoteRecordProcessor
 * thread per pending row. count, errorCount and monitor are guarded by this object's lock:
 * addLoteRecordProcesor waits while too many record threads are running, finishLoteRecordProcesor
 * is called back as each thread ends, and finish waits for count to reach zero. After that the
 * batch row is marked processed, the listener's postProcess runs and the work is committed; any
 * failure is logged and rolled back.
 */
package com.torravio.uci.core.fit.uci.lote;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.lote.Tmessagelote;
import com.torravio.hb.persistence.lote.Tmessagelotedetail;
import com.torravio.hb.persistence.lote.Tprocesstransactionlote;
import com.torravio.hb.persistence.lote.TprocesstransactionloteKey;
import com.torravio.hb.persistence.uci.Tmessagestructure;
import com.torravio.hb.persistence.uci.TmessagestructureKey;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.fit.RequestData;

import java.math.BigDecimal;
import java.sql.Date;

import org.hibernate.ScrollableResults;
import org.hibernate.Session;

public class LoteProcessor extends Thread {

    private Tmessagelote loteReference;

    private Detail detail;

    /**
     * Read from uci.lote.threads at the start of run; the loop in addLoteRecordProcesor lets count
     * reach maxRecords + 1, so with 5 up to 6 record threads can run at once.
     */
    private int maxRecords;

    /**
     * Control row for this batch, loaded or created in verifySaveTprocesslote and passed to every
     * record thread.
     */
    private Tprocesstransactionlote tprocesstransactionlote;

    /**
     * Construye procesador de lote
     * 
     * @param pLoteReference
     *            referencia a lote (Tmessagelote)
     * @param pDetail
     *            (Detail)
     */
    public LoteProcessor(Tmessagelote pLoteReference, Detail pDetail) {
        loteReference = pLoteReference;
        detail = pDetail;
        UCILogger.getInstance().info("Se crea el proceso del lote " + loteReference.getPk());
    }

    /**
     * count is the number of record threads started and not yet finished; errorCount is the number
     * of those that reported an error.
     */
    private int count = 0, errorCount = 0;

    /**
     * Set while count is being changed and cleared in a finally block, which then wakes every
     * waiting thread.
     */
    private boolean monitor = false;

    @Override
	public void run() {
        try {
            // Static counter on LoteRecordProcessor, set back to zero before any record thread of
            // this batch starts.
            LoteRecordProcessor.cont = BigDecimal.ZERO;
            this.maxRecords = Parameters.getConfig().getInt("uci.lote.threads");
            //Se obtiene una sesion nueva, independiente de la transaccion UCI.
            Helper.setSession(HbSession.getInstance().openSession());
            Helper.beginTransaction();
            RequestData.setOriginalRequest(detail);
            UCILogger.getInstance().info("Inicia el proceso de " + loteReference.getPk());
            LoteListener loteListener = getLoteListener();
            UCILogger.getInstance().info("Listener " +  loteListener);
            UCILogger.getInstance().info("ANTES  DEL LOTE LISTENER");
            if (loteListener != null) {
                loteListener.preProcess(loteReference);
            }
            UCILogger.getInstance().info("DESPUES  DEL LOTE LISTENER");
            UtilHB util = new UtilHB();
            // Only detail rows still without a result code are read, so rows already resolved in
            // an earlier run are skipped.
            util.setSentence("from com.torravio.hb.persistence.lote.Tmessagelotedetail t"
                    + " where t.pk.numerolote=:numero and t.pk.fechalote=:fecha and"
                    + " t.codigoresultado is null");
            util.setInteger("numero", loteReference.getPk().getNumerolote());
            util.setDate("fecha", loteReference.getPk().getFechalote());
            ScrollableResults sc = util.getScroll();

            // util is reused for the count query after the scroll has been opened; the same filter
            // gives the number of rows the scroll will return.
            util.setSentence("select count (*)"
                    + " from com.torravio.hb.persistence.lote.Tmessagelotedetail t"
                    + " where t.pk.numerolote=:numero and t.pk.fechalote=:fecha and"
                    + " t.codigoresultado is null");
            util.setInteger("numero", loteReference.getPk().getNumerolote());
            util.setDate("fecha", loteReference.getPk().getFechalote());

            try {
            	//Se leen los registros del lote con resultado nulo
            	Helper.flushTransaction();
                // The count query's result is cast to Long and stored as the batch total before
                // any record thread starts.
                verifySaveTprocesslote((Long) util.getObject());
                // Each row blocks in addLoteRecordProcesor until a thread slot is free, so reading
                // the scroll keeps pace with the record threads.
                while (sc.next()) {
                    addLoteRecordProcesor((Tmessagelotedetail) sc.get(0));
                }
            } finally {
                // The scroll is closed even when starting a record thread throws.
                sc.close();
            }
            // Blocks until every started record thread has called finishLoteRecordProcesor.
            finish();
            if (loteListener != null) {
                loteListener.postProcess(loteReference);
            }
            Helper.flushTransaction();
            Helper.commitTransaction();
        } catch (Exception e) {
            // The exception is logged and not rethrown, so the thread ends quietly; a failing
            // rollback is logged as well.
            UCILogger.getInstance().throwing(e);
            try {
                Helper.rollbackTransaction();
            } catch (Exception e1) {
            	UCILogger.getInstance().throwing(e1);
            }
        } finally {
            // Runs whether the batch commits or rolls back.
            Helper.closeSession();
        }
    }

    /**
     * Se actualiza o se crea el registro de control del lote, por la primera vez
     * 
     * @param registros cantidad de registros total en el lote
     * @throws Exception
     */
    private void verifySaveTprocesslote(Long registros) throws Exception {
        // The control row is keyed by the batch date and number.
        TprocesstransactionloteKey tprk = new TprocesstransactionloteKey(
                loteReference.getPk().getFechalote(), loteReference.getPk().getNumerolote());
        this.tprocesstransactionlote =(Tprocesstransactionlote) Helper.getBean(Tprocesstransactionlote.class, tprk);
        if (this.tprocesstransactionlote == null) {
            this.tprocesstransactionlote = new Tprocesstransactionlote(tprk,
                    loteReference.getCpersona_compania(), loteReference.getCtipolote());
            // Se graba y confirma en una sesion propia antes de los hilos, que solo lo actualizan.
            try (Session session = HbSession.getInstance().openSession()) {
                session.beginTransaction();
                session.save(this.tprocesstransactionlote);
                session.getTransaction().commit();
            }
        }
        // Set on the existing and on the new control row alike, and replaces any earlier total
        // with the current count of pending rows.
        this.tprocesstransactionlote.setTotalprocesolote(new BigDecimal(registros.longValue()));
    }

    private LoteListener getLoteListener() throws Exception {
        TmessagestructureKey key = new TmessagestructureKey(loteReference.getCestructura(),
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tmessagestructure me = (Tmessagestructure) Helper.getBean(Tmessagestructure.class, key);
        // A null listener name means the batch has no pre- or post-processing.
        String loteListenerName = me.getEventoslote();        
        if (loteListenerName == null) {
            return null;
        }
        try {
            // The class needs a public no-argument constructor; errors from creating the instance
            // that are not caught here propagate to run and roll the batch back.
            return (LoteListener) Class.forName(loteListenerName).newInstance();
        } catch (ClassCastException e) {
            throw new UCIException("UCILOTE02", "LA CLASE " + loteListenerName
                    + " NO IMPLEMENTA LoteListener", e);
        } catch (ClassNotFoundException e) {
            throw new UCIException("UCILOTE01", "LA CLASE " + loteListenerName
                    + " NO ENCONTRADA", e);
        }
    }

    /**
     * wait releases the lock, so record threads can get in and decrement count while this waits.
     */
    private synchronized void finish() throws Exception {
        while (count > 0) {
            wait();
        }
        // Status P, the database date, the error total and the requesting user are written onto
        // the batch row.
        loteReference.setEstatus("P");
        loteReference.setFproceso(new Date(ApplicationDates.getDBDate().getTime()));
        loteReference.setNumeroerroresproceso(errorCount);
        loteReference.setCusuario_proceso(detail.getUser());
        Helper.update(loteReference);
    }

    /**
     * Called by each record thread as it ends; pError adds one to errorCount.
     */
    public synchronized void finishLoteRecordProcesor(boolean pError) throws Exception {
        while (monitor) {
            wait();
        }
        monitor = true;
        try {
            count--;
            if (pError) {
                errorCount++;
            }
            UCILogger.getInstance().info(
                    "Numero de Hilos por finalizar Lote " + loteReference.getPk()
                            + " : Numero de Errores: " + errorCount + " Pendientes " + count);
        } finally {
            monitor = false;
            // Wakes both finish, which waits for count to reach zero, and addLoteRecordProcesor,
            // which waits for a free slot.
            notifyAll();
        }
    }

    private synchronized void addLoteRecordProcesor(Tmessagelotedetail pRecord) throws Exception {
        // Waits while count is above maxRecords, so a new thread starts only when count is at most
        // maxRecords.
        while (monitor || count > this.maxRecords) {

            if ((count > this.maxRecords)) {
                UCILogger.getInstance().info(
                        "Numero de Hilos Levantados para el Lote en maximo " + this.maxRecords);
            }
            wait();
        }
        monitor = true;
        try {
            LoteRecordProcessor lrp = new LoteRecordProcessor(pRecord, this, LoteHelper
                    .getFieldList(), tprocesstransactionlote);
            lrp.start();
            // count is raised after start, but this method holds the lock, so a record thread that
            // ends at once blocks in finishLoteRecordProcesor until the increment has run.
            count++;
            UCILogger.getInstance().info(
                    "Numero de Hilos Levantados para el Lote " + loteReference.getPk());
        } finally {
            monitor = false;
            notifyAll();
        }
    }

    public Tmessagelote getLoteReference() {
        return this.loteReference;
    }

    public Detail getDetail() {
        return this.detail;
    }
}
