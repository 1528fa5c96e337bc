/*
 * Retries pending financial movements against an external service and records each outcome. The
 * HQL query scrolls over Tmovementoutstandingexecution rows that have no success code, are below
 * the attempt limit and whose fhasta equals the default expiry timestamp. For each row, execute
 * turns the stored XML into a Detail and looks up the item's structures. It then maps the detail
 * onto the send structure, sends it and waits for the answer. The answer is parsed with either the
 * receive structure or the error structure. Each row's code and attempt count are updated, and all
 * rows are committed or rolled back together.
 */
package com.torravio.uci.core.tasks;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.FileHelper;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.uci.Tmovementoutstandingexecution;
import com.torravio.hb.persistence.uci.Ttransactionitemstructure;
import com.torravio.uci.client.DeviceAddress;
import com.torravio.uci.client.ToDo;
import com.torravio.uci.core.fit.uci.GetStructureFromItemTransaction;
import com.torravio.uci.core.transform.mapping.Mapper;
import com.torravio.uci.core.transform.parser.DetailParser;
import com.torravio.uci.core.transform.parser.PlainParser;
import com.torravio.uci.server.sender.MessageSender;
import com.torravio.uci.server.sender.SendType;

import java.io.InputStream;
import java.io.Serializable;
import java.sql.Clob;

import org.hibernate.ScrollableResults;

public class AutomaticTransactionApplication implements ToDo {

    /**
     * Response code stored after a normal transaction is answered and parsed successfully; rows
     * holding it are excluded from the pending query.
     */
    private static final String trnOK = "0000";

    /**
     * Response code stored after a successful reverse; rows holding it are also excluded from the
     * pending query.
     */
    private static final String trnOKReverso = "1111";

    /**
     * Rows are retried while their attempt counter is below this bound, so with 3 a row qualifies
     * at attempts 0, 1 and 2 and drops out after the third increment.
     */
    private static final Integer MAX_ATTEMPTS = 3;

    /**
     * The IS NULL test is needed because NOT IN yields unknown for a null code, which would
     * otherwise skip rows never attempted.
     */
    private final static String HQL_TRANSACCIONES_PENDIENTES  = "FROM com.torravio.hb.persistence.uci.Tmovementoutstandingexecution TM" + //
                    " WHERE (TM.codigorespuesta IS NULL" + //
                    " OR TM.codigorespuesta NOT IN (:response, :responseReverse))" + //
                    " AND TM.intentos < :intentos AND TM.pk.fhasta = :fhasta ";

    @Override
    public String execute(String pParameters) throws Exception {
        String strResp = null;
        Helper.setSession(HbSession.getInstance().openSession());
        ScrollableResults scrollTransaccionesPendientes = null;
        String dataAux = null;
        int count = 0;
        Tmovementoutstandingexecution tmovementoutstandingexecution = null;
        try {
            scrollTransaccionesPendientes = getTransaccionesPendientes();
            if (scrollTransaccionesPendientes != null) {
                while (scrollTransaccionesPendientes.next()) {

                    // One transaction spans the whole batch; a new one is started only when the
                    // helper reports the current one as already finished.
                    if (Helper.isCommitted() || Helper.isRolledBack()) {
                        Helper.beginTransaction();
                    }

                    tmovementoutstandingexecution = (Tmovementoutstandingexecution) scrollTransaccionesPendientes.get(0);
                    Clob cXml = tmovementoutstandingexecution.getMensajexml();
                    InputStream cin = cXml.getAsciiStream();
                    String mensaje = FileHelper.readStream(cin);
                    cin.close();

                    XMLParser xml = new XMLParser(mensaje);
                    Detail det = new Detail(xml);

                    // The item code comes from the CODIGO field of the first record of the
                    // FINANCIERO table; an empty record set throws NoSuchElementException, which
                    // reaches the outer catch and rolls back the batch.
                    Integer codigo = (Integer) BeanManager.convertObject(det.findTableByName("FINANCIERO").getRecords().iterator().next().findFieldByName("CODIGO").getValue(), Integer.class);

                    GetStructureFromItemTransaction gettr = new GetStructureFromItemTransaction();
                    Ttransactionitemstructure titemstucture = gettr.getTransactionitemstructure(det.getSubsystem(), det.getTransaction(), det.getVersion(), codigo, det.getChannel(), det.getType());

                    /*
                     * Verifica si es mensaje de reverso o no
                     */
                    if (tmovementoutstandingexecution.getCodigorespuesta() != null) {
                        // A stored code of "1" marks a pending reverse: the original message id
                        // moves to the reverse id, a new id is generated for the channel, and the
                        // answer is read with the receive-detail structure instead of the plain
                        // receive structure.
                        if (tmovementoutstandingexecution.getCodigorespuesta().compareTo("1") == 0) {
                            det.setReverse("1");
                            det.setMessageIdReverse(det.getMessageId());
                            det.setMessageId(MessageIdGenerator.getInstance().generateId(det.getChannel()));
                            strResp = titemstucture.getCestructura_receivedetail();
                        }
                        else {
                            strResp = titemstucture.getCestructura_receive();
                        }
                    }
                    else {
                        strResp = titemstucture.getCestructura_receive();
                    }

                    /*
                     * Arma el detalle
                     */
                    DetailParser dp = new DetailParser();
                    dp.parse(det);
                    // The request is built by mapping the parsed detail onto the item's send
                    // structure and serializing the result.
                    PlainParser pp = new PlainParser(titemstucture.getCestructura_send());

                    Mapper map = new Mapper(dp, pp);
                    Serializable sendingData = map.getDestiny().serialize();

                    /*
                     * Envia la trn
                     */
                    DeviceAddress address = new DeviceAddress("SIA", "SIAINTELLER", "SIAOUTTELLER");
                    String data = sendingData.toString();
                    // The first 40 characters of the serialized request, trimmed, serve as the
                    // message id; a request shorter than 40 characters throws
                    // StringIndexOutOfBoundsException and aborts the batch.
                    String id = data.substring(0, 40).trim();
                    MessageSender snd = new MessageSender(sendingData, id, address, 30, SendType.REQUEST);
                    snd.send();
                    Serializable resp = snd.receive();

                    /*
                     * Procesa la respuesta
                     */

                    pp = new PlainParser(strResp);
                    // A response that does not fit the expected structure is reread with the
                    // SIAF_SAL_ERROR structure in the catch. Its MENSAJE value becomes the row's
                    // code, so the row stays pending and is retried on later runs until the
                    // attempt limit.
                    try {
                        pp.parse(resp);
                        String reverso = (String) pp.getFieldValue("REVERSO");

                        Field field = new Field("SAL_REVERSO", reverso);
                        det.addField(field);
                        // The REVERSO value is appended to the detail as SAL_REVERSO, and the
                        // whole XML is written back to the row.
                        cXml = (Clob) BeanManager.convertObject(det.toXml(), Clob.class);
                        tmovementoutstandingexecution.setMensajexml(cXml);
                        tmovementoutstandingexecution.setIntentos(tmovementoutstandingexecution.getIntentos() + 1);

                        if (det.getReverse().compareTo("1") != 0) {
                            tmovementoutstandingexecution.setCodigorespuesta(AutomaticTransactionApplication.trnOK);
                        }
                        else {
                            tmovementoutstandingexecution.setCodigorespuesta(AutomaticTransactionApplication.trnOKReverso);
                        }

                        // The count covers both answered and error rows, so it reports rows
                        // touched, not rows that succeeded.
                        count++;
                    }
                    catch (Exception e) {

                        pp = new PlainParser("SIAF_SAL_ERROR");
                        // If the response cannot be parsed as an error either, the exception
                        // escapes to the outer catch and every row updated so far in this run is
                        // rolled back.
                        pp.parse(resp);

                        String code = (String) pp.getFieldValue("MENSAJE");
                        tmovementoutstandingexecution.setCodigorespuesta(code);
                        tmovementoutstandingexecution.setIntentos(tmovementoutstandingexecution.getIntentos() + 1);

                        count++;
                    }

                    Helper.saveOrUpdate(tmovementoutstandingexecution);
                }

                // Commit happens once, after the scroll is exhausted; when the query yields no
                // scroll, the method returns null without committing.
                Helper.commitTransaction();
                dataAux = "Registros actualizados: " + count;
            }
        }
        catch (Exception e) {
            // The exception is rethrown after rollback, so the message assigned here is never
            // returned.
            Helper.rollbackTransaction();
            dataAux = e.getMessage();
            throw e;
        }
        finally {
            if (scrollTransaccionesPendientes != null)
                scrollTransaccionesPendientes.close();
            Helper.closeSession();
        }

        return dataAux;
    }

    private ScrollableResults getTransaccionesPendientes() throws Exception {
        UtilHB utilHB = new UtilHB(AutomaticTransactionApplication.HQL_TRANSACCIONES_PENDIENTES);

        utilHB.setString("response", AutomaticTransactionApplication.trnOK);
        utilHB.setInteger("intentos", AutomaticTransactionApplication.MAX_ATTEMPTS);
        utilHB.setString("responseReverse", AutomaticTransactionApplication.trnOKReverso);
        // Only rows whose key fhasta equals the application's default expiry timestamp are read.
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        return utilHB.getScroll();
    }
}
