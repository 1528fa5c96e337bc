/*
 * Runs one batch record on its own thread. The record's original message is parsed with the parser
 * named by the batch's message structure and mapped into a Detail. That Detail is sent to the UCI
 * server over a socket as a serialized object, and the returned code and message are saved on the
 * record. run opens a per-thread session and, in its finally block, reports to the owning
 * LoteProcessor through finishLoteRecordProcesor. The static counter cont is shared by every
 * instance, and its current value is written to the transaction summary.
 */
package com.torravio.uci.core.fit.uci.lote;

import com.torravio.common.FileHelper;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.lote.Tmessagelote;
import com.torravio.hb.persistence.lote.TmessageloteKey;
import com.torravio.hb.persistence.lote.Tmessagelotedetail;
import com.torravio.hb.persistence.lote.Tprocesstransactionlote;
import com.torravio.hb.persistence.uci.Tmessagestructure;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.core.fit.util.UtilBD;
import com.torravio.uci.core.transform.mapping.Mapper;
import com.torravio.uci.core.transform.parser.DetailParser;
import com.torravio.uci.core.transform.parser.Parser;
import com.torravio.uci.core.transform.parser.PlainParserDate;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.apache.commons.configuration.Configuration;

public class LoteRecordProcessor extends Thread {

	public static final UCILogger LOGGER = UCILogger.getInstance();

	/**
	 * Class-wide count of run calls started by any instance. It is replaced under the class lock
	 * in run and copied into totalregistrolote. Nothing in this class resets it, so it keeps
	 * growing across batches in the same JVM.
	 */
	public static BigDecimal cont = BigDecimal.ZERO;

	/**
	 * Batch row being handled: mensajeoriginal is the input, and codigoresultado and textoerror
	 * receive the outcome.
	 */
	protected Tmessagelotedetail record;

	/**
	 * Owning batch processor. It supplies the batch reference (structure, subsystem, transaction,
	 * batch type and number) and the Detail whose user, terminal, channel, branch and dates are
	 * copied into each request, and it is told when this record finishes.
	 */
	protected LoteProcessor processor;

	protected Collection<Field> fields;

	/**
	 * Per-batch summary that receives the counter; it stays null when the three-argument
	 * constructor is used.
	 */
	protected Tprocesstransactionlote tprocesstransactionlote;

	/**
	 * Constructor
	 * 
	 * @param pRecord
	 * @param pProcessor
	 * @param pFields
	 */
	public LoteRecordProcessor(Tmessagelotedetail pRecord, LoteProcessor pProcessor, Collection<Field> pFields) {
		this.record = pRecord;
		this.processor = pProcessor;
		this.fields = pFields;
	}

	/**
	 * Constructor
	 * 
	 * @param pRecord
	 * @param pProcessor
	 * @param pFields
	 * @param ptprocesstransactionlote
	 */
	public LoteRecordProcessor(
			Tmessagelotedetail pRecord,
			LoteProcessor pProcessor,
			Collection<Field> pFields,
			Tprocesstransactionlote ptprocesstransactionlote) {
		this.record = pRecord;
		this.processor = pProcessor;
		this.fields = pFields;
		this.tprocesstransactionlote = ptprocesstransactionlote;
	}

	/**
	 * Does not let exceptions escape. It ends with finishLoteRecordProcesor and then closes the
	 * session, so the owning processor is notified for each record whether it failed or not.
	 */
	@Override
	public void run() {
		// Opens a new session for this thread and registers it with Helper; the begin, update and
		// commit calls in process go through it.
		Helper.setSession(HbSession.getInstance().openSession());
		boolean error = false;
		// BigDecimal is immutable, so the increment reads a shared static and then replaces it;
		// the class lock keeps two threads from reading the same value and losing one increment.
		synchronized (LoteRecordProcessor.class) {
			cont = cont.add(BigDecimal.ONE);
		}
		try {
			LOGGER.info("Inicia el proceso del mensaje " + record.getPk());
			// process handles its own failures and commits. An exception reaches here only if its
			// fallback update or commit fails, so any still-open transaction is rolled back.
			error = process(error);
		} catch (Exception e) {
			LOGGER.throwing(e);
			error = true;
			try {
				if (Helper.getSession().getTransaction().isActive()) {
					Helper.rollbackTransaction();
				}
			} catch (Exception e2) {
				LOGGER.severe("No se pudo hacer rollback del registro procesado");
				LOGGER.throwing(e2);
			}
		} finally {
			try {
				// A failure in the callback is logged and swallowed, so the session is still
				// closed below.
				processor.finishLoteRecordProcesor(error);
			} catch (Exception e) {
				LOGGER.throwing(e);
			}
			Helper.closeSession();
		}
	}

	/**
	 * 
	 * @param error
	 * @return
	 * @throws Exception
	 */
	private boolean process(boolean error) throws Exception {
		// Returns true when the server answers with a code other than "0" or any step throws,
		// otherwise the flag passed in. The network call runs before beginTransaction, so no
		// transaction is held while waiting for the server.
		LOGGER.info("Inicia el proceso del mensaje " + record.getPk());
		try {

			Detail det = mapMessage();
			LOGGER.info("Peticion " + det.toErrorXml());
			det.setSessionid("LOTE-UCI");

			Field f = det.findFieldByNameCreate("_AUTOLOTE");
			f.setValue("1");

			det = sendDetail(det);
			LOGGER.info("Respuesta " + det.toErrorXml());
			// String comparison: a code of exactly "0" is success. Any other code, including the
			// response sendDetail builds after a connection failure, flags an error, but that code
			// and message are still stored on the record.
			if (det.getResponse().getCode().compareTo("0") != 0) {
				error = true;
			}

			Helper.beginTransaction();
			if (tprocesstransactionlote != null) {
				// Stores the counter as it stands now; if three records have been started across
				// all threads, this writes 3, even if other threads add to it before commit.
				tprocesstransactionlote.setTotalregistrolote(cont);
			}
			record.setCodigoresultado(det.getResponse().getCode());
			record.setTextoerror(det.getResponse().getUserMessage());
			if (det.getResponse().getStackTrace() != null) {
				LOGGER.warning(det.getResponse().getStackTrace());
			}
		} catch (Exception err) {
			LOGGER.throwing(err);
			error = true;
			// The failure may happen before or after the transaction was begun above, so it is
			// begun only when not already active.
			if (!Helper.getSession().getTransaction().isActive()) {
				Helper.beginTransaction();
			}
			// Exceptions are stored as result ERRUCI, with text of the form
			// "java.lang.IllegalStateException:message".
			record.setCodigoresultado("ERRUCI");
			record.setTextoerror(err.getClass().getName() + ":" + err.getMessage());
		}
		// Record and summary are written in the same transaction and committed together, on both
		// the success and the error path.
		Helper.update(record);
		Helper.saveOrUpdate(tprocesstransactionlote);
		if (Helper.getSession().getTransaction().isActive()) {
			Helper.commitTransaction();
		}
		LOGGER.debug("COMMIT EN LoteRecordProcessor.run");
		return error;
	}

	/**
	 * 
	 * @param detail
	 * @return
	 */
	private Detail sendDetail(Detail detail) {
		// Opens a fresh socket per call to uci.host and uci.port from the uciclient configuration,
		// with a read timeout given in seconds (30 becomes 30000 ms). Failures do not throw: the
		// request Detail itself is returned with a GeneralResponse built from "UCI". Its user
		// message is CONEXION ERROR, TIMEOUT or the exception message.
		Detail response = detail;
		Configuration cfg = PropertiesHandler.getConfig("uciclient");
		Socket client = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			client = new Socket(cfg.getString("uci.host"), cfg.getInt("uci.port"));
			client.setSoTimeout(cfg.getInt("uci.timeout") * 1000);
			in = client.getInputStream();
			out = client.getOutputStream();
			// The output stream is created and flushed before the ObjectInputStream, because that
			// constructor blocks until it reads the peer's stream header; the reverse order could
			// leave both ends waiting.
			ObjectOutputStream oout = new ObjectOutputStream(out);
			oout.writeObject(detail);
			oout.flush();
			ObjectInputStream oin = new ObjectInputStream(in);
			response = (Detail) oin.readObject();
		} catch (ConnectException e) {
			GeneralResponse rs = new GeneralResponse("UCI");
			rs.setUserMessage("CONEXION ERROR");
			response.setResponse(rs);
			return response;
		} catch (SocketTimeoutException e) {
			GeneralResponse rs = new GeneralResponse("UCI");
			rs.setUserMessage("TIMEOUT");
			response.setResponse(rs);
			return response;
		} catch (ConcurrentModificationException e) {
			// Reintenta el envio con una nueva conexion
			close(client, in, out);
			// The recursive call opens its own connection; the finally below then closes the
			// already-closed resources again, which close tolerates.
			response = sendDetail(detail);
			return response;
		} catch (Exception e) {
			GeneralResponse rs = new GeneralResponse("UCI");
			rs.setUserMessage(e.getMessage());
			response.setResponse(rs);
			UCILogger.getInstance().throwing(e);
			return response;
		} finally {
			// Runs on every path, including the early returns, so the socket is released; the
			// arguments may be null if the connection never opened.
			close(client, in, out);
		}

		return response;
	}

	/**
	 * 
	 * @param client
	 * @param in
	 * @param out
	 */
	private void close(Socket client, InputStream in, OutputStream out) {
		// Closes the streams before the socket. Each close is attempted on its own, and a failure
		// is only logged as a warning, so one error does not leave the rest open.
		if (out != null)
			try {
				out.close();
			} catch (Exception e) {
				UCILogger.getInstance().warning(e.getMessage());
			}
		if (in != null)
			try {
				in.close();
			} catch (Exception e) {
				UCILogger.getInstance().warning(e.getMessage());
			}
		if (client != null)
			try {
				client.close();
			} catch (Exception e) {
				UCILogger.getInstance().warning(e.getMessage());
			}
	}

	/**
	 * Both branches parse mensajeoriginal with the structure's parser, map it onto a DetailParser
	 * and serialize the result to a Detail. They then copy context from the processor's Detail and
	 * append control fields. PlainParserDate is built directly; any other parser class is loaded
	 * by name and needs a public constructor taking the structure code. Only the second branch
	 * copies ipaddress.
	 */
	private Detail mapMessage() throws Exception {
		UtilBD db = new UtilBD();
		Tmessagestructure estructure = db.getMessagestructure(processor.getLoteReference().getCestructura());
		Detail det;
		if (estructure.getParser().equals("com.torravio.uci.core.transform.parser.PlainParserDate")) {
			DetailParser dp = new DetailParser();
			PlainParserDate pp = new PlainParserDate(processor.getLoteReference().getCestructura());
			pp.parse(record.getMensajeoriginal());
			Mapper map = new Mapper(pp, dp);
			det = (Detail) map.getDestiny().serialize();
			det.setUser(this.processor.getDetail().getUser());
			det.setTerminal(this.processor.getDetail().getTerminal());
			det.setChannel(this.processor.getDetail().getChannel());
			det.setCompany(this.processor.getDetail().getCompany());
			// Agrego campos de control
			Integer secuencia = record.getPk().getStransaccion();
			Integer numlote = record.getPk().getNumerolote();
			Integer numloteincial = processor.getLoteReference().getPk().getNumerolote();
			det.setMessageId(MessageIdGenerator.getInstance().generateId(det.getChannel()));
			det.setSubsystem(processor.getLoteReference().getCsubsistema());
			det.setTransaction(processor.getLoteReference().getCtransaccion());
			det.setVersion(processor.getLoteReference().getVersiontransaccion());
			det.setOriginBranch(processor.getDetail().getOriginBranch());
			det.setOriginOffice(processor.getDetail().getOriginOffice());
			det.setAccountingDate(processor.getDetail().getAccountingDate());
			det.setType("MAN");
			//Nuevos campos para los lotes
			String tipolote = processor.getLoteReference().getCtipolote();
			Field fTipoLote = new Field("$TIPOLOTE", tipolote);
			Field fSecuencia = new Field("$SECUENCIA", secuencia);
			Field fNumLote = new Field("NUMEROLOTE", numlote);
			Field fNumLoteInicial = new Field("NUMEROLOTEINICIAL", numloteincial);
			det.addField(fSecuencia);
			det.addField(fTipoLote);
			det.addField(fNumLote);
			det.addField(fNumLoteInicial);
			for (Field f : this.fields)
				det.addField(f);
		} else {
			DetailParser dp = new DetailParser();
			// A missing class or constructor throws here, and process then stores ERRUCI for the
			// record.
			Class c = Class.forName(estructure.getParser());
			Parser pp = (Parser) c.getConstructor(String.class).newInstance(
					processor.getLoteReference().getCestructura());
			pp.parse(record.getMensajeoriginal());
			Mapper map = new Mapper(pp, dp);
			det = (Detail) map.getDestiny().serialize();
			det.setUser(this.processor.getDetail().getUser());
			det.setTerminal(this.processor.getDetail().getTerminal());
			det.setIpaddress(this.processor.getDetail().getIpaddress());
			det.setChannel(this.processor.getDetail().getChannel());
			det.setCompany(this.processor.getDetail().getCompany());
			// Agrego campos de control
			Integer secuencia = record.getPk().getStransaccion();
			Integer numlote = record.getPk().getNumerolote();
			Integer numloteincial = processor.getLoteReference().getPk().getNumerolote();
			det.setMessageId(MessageIdGenerator.getInstance().generateId(det.getChannel()));
			det.setSubsystem(processor.getLoteReference().getCsubsistema());
			det.setTransaction(processor.getLoteReference().getCtransaccion());
			det.setVersion(processor.getLoteReference().getVersiontransaccion());
			det.setOriginBranch(this.processor.getDetail().getOriginBranch());
			det.setOriginOffice(this.processor.getDetail().getOriginOffice());
			det.setAccountingDate(this.processor.getDetail().getAccountingDate());
			det.setType("MAN");
			//Nuevos datos para Lotes
			String tipolote = processor.getLoteReference().getCtipolote();
			Field fTipoLote = new Field("$TIPOLOTE", tipolote);
			Field fSecuencia = new Field("$SECUENCIA", secuencia);
			Field fNumLote = new Field("NUMEROLOTE", numlote);
			Field fNumLoteInicial = new Field("NUMEROLOTEINICIAL", numloteincial);
			det.addField(fSecuencia);
			det.addField(fTipoLote);
			det.addField(fNumLote);
			det.addField(fNumLoteInicial);

			for (Field f : this.fields)
				det.addField(f);
		}
		return det;

	}

	/**
	 * Debug entry that replays every detail row of one batch. run is called directly rather than
	 * start, so records are processed one after another on the main thread, each opening and
	 * closing its own session.
	 */
	public static void main(String[] args) throws Exception {
		Helper.setSession(HbSession.getInstance().openSession());
		Integer numeroLote = 7;
		Date fechaLote = new Date(115, 3, 9);
		Detail detail = Detail.valueOf(FileHelper.readFile("/home/usuario/torravio/debug/lote/in.xml"));
		TmessageloteKey tmlKey = new TmessageloteKey(fechaLote, numeroLote);
		Tmessagelote tml = (Tmessagelote) Helper.getBean(Tmessagelote.class, tmlKey);
		if (tml == null) {
			System.out.println("No se ha subido el archivo de lotes buscado a la fecha " + fechaLote);
			System.exit(0);
		}
		LoteProcessor lp = new LoteProcessor(tml, detail);
		UtilHB util = new UtilHB(
				"from Tmessagelotedetail o where o.pk.numerolote=:numerolote and o.pk.fechalote=:fechaLote");
		util.setInteger("numerolote", numeroLote);
		util.setDate("fechaLote", fechaLote);
		List<Tmessagelotedetail> ltmld = util.getList(false);
		for (Tmessagelotedetail tmld : ltmld) {
			// Uses the three-argument constructor with no extra fields, so no summary is attached.
			LoteRecordProcessor lrp = new LoteRecordProcessor(tmld, lp, new ArrayList<Field>());
			lrp.run();
		}

	}
}
