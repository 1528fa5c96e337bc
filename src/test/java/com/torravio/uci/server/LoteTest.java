/*
 * Drives the subsystem 11 batch transactions through a WEB listener into the local core, on one
 * in-memory database that every test shares, so batch numbers and row counts build up across
 * tests. startServer loads lote-example.sql and points RUTALISTAS and uci.input.folder at the same
 * temporary listas folder, with respaldo as the backup folder. load() writes a file, lists it with
 * 0001 and loads it with 0002. lotes() builds the TLOTEMENSAJES request used to prepare (0003) and
 * start (0004) a batch. Processing is asynchronous, so the tests poll the database until FPROCESO
 * is set before they check results.
 */
package com.torravio.uci.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torravio.common.conectivity.HbSession;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.uci.client.UCIClient;
import com.torravio.uci.common.Parameters;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Batches (fitcore.properties, subsystem 11) sent by UCIClient through channel WEB to the core; records back through WEB. */
public class LoteTest {

	/**
	 * lists receives the files to load; input is the same folder, so converted spreadsheets and
	 * TDC output land beside them.
	 */
	static File lists, input;

	@BeforeClass
	public static void startServer() throws Exception {
		// Free port used both by the WEB device parameters and by UCIClient.
		int web = UCIServerTest.freePort();
		File base = Files.createTempDirectory("lotes").toFile();
		lists = new File(base, "listas");
		lists.mkdirs();
		new File(base, "respaldo").mkdirs();
		// the uploaded spreadsheets are converted where the batch files are read
		input = lists;
		System.setProperty("uci.input.folder", input.getPath());
		System.setProperty("uci.db.url", "jdbc:h2:mem:uciserver;DB_CLOSE_DELAY=-1");
		System.setProperty("uci.http.port", String.valueOf(UCIServerTest.freePort()));
		System.setProperty("uci.backup.folder", new File(base, "respaldo").getPath());
		System.setProperty("torravio.device", "FITLOCAL");
		// The device name is set both as a system property and in Parameters.
		Parameters.getConfig().setProperty("torravio.device", "FITLOCAL");
		// The script runs first, then RUTALISTAS is aimed at the temporary folder, and the FIT and
		// WEB channels and devices are added; the WEB device carries the free port in its
		// parameters.
		UCIServerTest.sql("RUNSCRIPT FROM 'example/lote-example.sql'",
				"update tcompaniaparametrossistema set valortexto='" + lists.getPath() + "' where cparametrosistema='RUTALISTAS'",
				"insert into tcanales values ('FIT', TIMESTAMP '2999-12-31 00:00:00', 'Central')",
				"insert into tcanales values ('WEB', TIMESTAMP '2999-12-31 00:00:00', 'Detail')",
				"insert into tdispositivo values ('FIT','FITLOCAL','com.torravio.uci.server.fit.UCITorravioLocal','FitFacade','FITLOCAL','FIT','1','1')",
				"insert into tdispositivo values ('WEB','WEBRQRS','" + CoreConnectorsTest.RQRS + "','S#L#*.*.*.*#" + web + "#XX#6#10#0#0','WEBRQRS','WEB','1','1')");
		UCIServer.getInstance().start();
		PropertiesHandler.getConfig("uciclient").setProperty("uci.port", String.valueOf(web));
	}

	@AfterClass
	public static void stopServer() throws Exception {
		UCIServer.getInstance().stop();
	}

	/**
	 * Fields come as name/value pairs, so ("FILE", "x.txt", "EST", "LOTEPAGO") sets two fields; an
	 * odd count throws ArrayIndexOutOfBoundsException. Every request is a MAN for company 2, user
	 * ANA, channel WEB.
	 */
	static Detail request(String transaction, String... fields) {
		Detail d = new Detail();
		d.setSubsystem("11");
		d.setTransaction(transaction);
		d.setVersion("01");
		d.setType("MAN");
		d.setCompany(2);
		d.setUser("ANA");
		d.setChannel("WEB");
		for (int i = 0; i < fields.length; i += 2) {
			d.findFieldByNameCreate(fields[i]).setValue(fields[i + 1]);
		}
		return d;
	}

	static Detail lotes(String transaction, Object fecha, Object numero, String estatus) {
		return lotes(transaction, fecha, numero, estatus, "LOTEPAGO");
	}

	/**
	 * Sends FECHALOTE and NUMEROLOTE both as header fields and inside one TLOTEMENSAJES record.
	 * That record aims the batch at 11/0100/01 with the given structure. ESTATUS is null when
	 * preparing (0003) and "P" when starting (0004).
	 */
	static Detail lotes(String transaction, Object fecha, Object numero, String estatus, String structure) {
		Detail d = request(transaction, "FECHALOTE", String.valueOf(fecha), "NUMEROLOTE", String.valueOf(numero));
		Table t = new Table("TLOTEMENSAJES", "TLOTEMENSAJES");
		Record r = new Record();
		for (String[] f : new String[][] { { "FECHALOTE", String.valueOf(fecha) }, { "NUMEROLOTE", String.valueOf(numero) }, { "ESTATUS", estatus },
				{ "CSUBSISTEMA", "11" }, { "CTRANSACCION", "0100" }, { "VERSIONTRANSACCION", "01" }, { "CESTRUCTURA", structure } }) {
			r.addField(new Field(f[0], f[1]));
		}
		t.addRecord(r);
		d.addTable(t);
		return d;
	}

	static Detail load(String file, String content) throws Exception {
		return load(file, content, "LOTEPAGO");
	}

	/**
	 * After writing the file, 0001 with an empty FILES table lists the folder, and its first
	 * record must be this file, so the folder must hold only this file. 0002 then loads it with
	 * structure EST. The file must then have left lists for the backup folder.
	 */
	static Detail load(String file, String content, String structure) throws Exception {
		Files.write(new File(lists, file).toPath(), content.getBytes("UTF-8"));
		Detail d = request("0001");
		d.addTable(new Table("FILES", "FILES"));
		Detail reply = UCIClient.send(d);
		assertEquals("0", reply.getResponse().getCode());
		assertEquals(file, reply.findTableByName("FILES").getRecords().iterator().next().findFieldByName("NAME").getValue());
		reply = UCIClient.send(request("0002", "FILE", file, "EST", structure));
		assertEquals(reply.getResponse().getUserMessage(), "0", reply.getResponse().getCode());
		assertFalse(new File(lists, file).exists());
		assertTrue(new File(System.getProperty("uci.backup.folder"), file).exists());
		return reply;
	}

	@Test
	public void aFileIsListedLoadedPreparedAndProcessedWithItsListener() throws Exception {
		Detail loaded = load("pagos.txt", "C00000123450000150\nX00000999990000200\nR00000543210000300\nX00000111110000100\nX00000222220000100\nX00000333330000100\n");
		Object fecha = loaded.findFieldByName("FECHALOTE").getValue(), numero = loaded.findFieldByName("NUMEROLOTE").getValue();
		// Six lines give six detail rows for the batch.
		assertEquals(6L, ((Number) UCIServerTest.one("select count(*) from tlotemensajesdetalle where numerolote=" + numero)).longValue());

		// Preparing with 0003 stores the structure on the batch header.
		assertEquals("0", UCIClient.send(lotes("0003", fecha, numero, null)).getResponse().getCode());
		assertEquals("LOTEPAGO", UCIServerTest.one("select cestructura from tlotemensajes where numerolote=" + numero));
		Detail started = UCIClient.send(lotes("0004", fecha, numero, "P"));
		assertEquals("LOTE INICIADO", started.getResponse().getUserMessage());
		// Polls up to 100 times every 200 ms (about 20 s). The query yields '-' while FPROCESO is
		// null, so it waits for the end of processing and status P; a timeout falls through to the
		// failing asserts below.
		for (int i = 0; i < 100 && !"P".equals(UCIServerTest.one("select case when fproceso is null then '-' else estatus end from tlotemensajes where numerolote=" + numero)); i++) {
			Thread.sleep(200);
		}
		// every failed record is counted, also those whose threads end together
		assertEquals(4, ((Number) UCIServerTest.one("select numeroerroresproceso from tlotemensajes where numerolote=" + numero)).intValue());
		// Rows ordered by STRANSACCION: the first and third succeed and the second carries an
		// ERRUCI code.
		List<?> results = UCIServerTest.query("select codigoresultado || ' ' || textoerror from tlotemensajesdetalle where numerolote=" + numero + " order by stransaccion");
		assertEquals("0 TRANSACCION REALIZADA CORRECTAMENTE", results.get(0));
		assertTrue(results.get(1).toString(), results.get(1).toString().startsWith("ERRUCI"));
		assertEquals("0 TRANSACCION REALIZADA CORRECTAMENTE", results.get(2));
		// CheckAddPreprocesor: pending files round-robin to the users of role ROL_SUSPECTTRN, one notification each
		assertEquals("ANA,LUIS,ANA", UCIServerTest.one("select listagg(cusuario, ',') within group (order by sarchivo) from tlotetransaccionesarchivo"));
		// Two notifications of transaction 3020, one for each user in the rotation.
		assertEquals(2L, ((Number) UCIServerTest.one("select count(*) from tusuarionotificaciones where ctransaccion='3020'")).longValue());
	}

	@Test
	public void theLastBatchOfTheAccountingDateIsExecuted() throws Exception {
		Detail loaded = load("dia.txt", "P00000111110000100\n");
		Object fecha = loaded.findFieldByName("FECHALOTE").getValue(), numero = loaded.findFieldByName("NUMEROLOTE").getValue();
		UCIClient.send(lotes("0003", fecha, numero, null));
		Detail d = request("0005");
		// FECHALOTE comes back as dd-MM-yyyy; parsed into the accounting date, it lets 0005 find
		// and run the last batch of that date.
		d.setAccountingDate(new java.sql.Date(new java.text.SimpleDateFormat("dd-MM-yyyy").parse(fecha.toString()).getTime()));
		assertEquals("0", UCIClient.send(d).getResponse().getCode());
		for (int i = 0; i < 100 && !"P".equals(UCIServerTest.one("select case when fproceso is null then '-' else estatus end from tlotemensajes where numerolote=" + numero)); i++) {
			Thread.sleep(200);
		}
		assertEquals("0", UCIServerTest.one("select codigoresultado from tlotemensajesdetalle where numerolote=" + numero));
		// a date without batches: the batch process's error comes back
		d.setAccountingDate(java.sql.Date.valueOf("2000-01-01"));
		assertEquals("999", UCIClient.send(d).getResponse().getCode());
	}

	@Test
	public void aFileOutsideTheListsFolderIsRefused() throws Exception {
		// A name reaching outside the lists folder with ../ is rejected with its own message,
		// before anything is read.
		Detail reply = UCIClient.send(request("0002", "FILE", "../x.txt", "EST", "LOTEPAGO"));
		assertEquals("NOMBRE DE ARCHIVO NO VALIDO ../x.txt", reply.getResponse().getUserMessage());
	}

	@Test
	public void aFileIsLoadedThroughEachPreprocessor() throws Exception {
		// Each case gives structure, file name, content and the expected MENSAJEORIGINAL rows
		// joined by '|'. For example, LOTECABECERA prefixes the header line to each data line
		// ("A;B;1;2;|A;B;3;4;"), and LOTEARCHIVO prefixes the file name without its extension
		// ("PAGOS;1;2").
		String[][] cases = { { "LOTECABECERA", "cab.txt", "A;B\n1;2\n3;4\n", "A;B;1;2;|A;B;3;4;" }, { "LOTECABLINEA", "lin.txt", "A;B\n1;2\n", "A;B\n1;2" },
				{ "LOTECABTABLA", "tab.txt", "T;U\nA;B\n1;2\n3;\n", "T;U\nA;B\n1;2|T;U\nA;B\n3;" }, { "LOTEARCHIVO", "PAGOS.txt", "1;2\n", "PAGOS;1;2" } };
		for (String[] c : cases) {
			Object numero = load(c[1], c[2], c[0]).findFieldByName("NUMEROLOTE").getValue();
			assertEquals(c[0], c[3], UCIServerTest.one("select listagg(mensajeoriginal, '|') within group (order by stransaccion) from tlotemensajesdetalle where numerolote=" + numero));
		}
		// TdcReception keeps only the first line, in uci.input.folder/TDC_<date>.txt, and gives no records
		Object numero = load("tdc.txt", "4111;ANA\n4222;LUIS\n", "LOTETDC").findFieldByName("NUMEROLOTE").getValue();
		assertEquals(0L, ((Number) UCIServerTest.one("select count(*) from tlotemensajesdetalle where numerolote=" + numero)).longValue());
		File[] tdc = input.listFiles((dir, name) -> name.startsWith("TDC_"));
		assertEquals(1, tdc.length);
		assertEquals("4111;ANA\n", new String(Files.readAllBytes(tdc[0].toPath()), "UTF-8"));
		// Deleted because input and lists are the same folder, and a leftover file there could
		// come first in the listing that load() checks.
		tdc[0].delete();
		// the separator | (124) is taken as it is, not as a regular expression
		UCIServerTest.sql("insert into testructuramensaje (cestructura, fhasta, descripcion, parser, caracterdefin, preproceso) select 'LOTEPIPE', fhasta, descripcion, parser, 124, preproceso from testructuramensaje where cestructura = 'LOTECABECERA'");
		numero = load("pipe.txt", "A|B\n1|2\n", "LOTEPIPE").findFieldByName("NUMEROLOTE").getValue();
		assertEquals("A|B|1|2|", UCIServerTest.one("select mensajeoriginal from tlotemensajesdetalle where numerolote=" + numero));
	}

	/**
	 * Same polling as above, but it fails unless the batch ends with status P.
	 */
	static void processed(Object numero) throws Exception {
		for (int i = 0; i < 100 && !"P".equals(UCIServerTest.one("select case when fproceso is null then '-' else estatus end from tlotemensajes where numerolote=" + numero)); i++) {
			Thread.sleep(200);
		}
		assertEquals("P", UCIServerTest.one("select estatus from tlotemensajes where numerolote=" + numero));
	}

	@Test
	public void theListenerFinalNumberDebitCardRunsAfterTheBatch() throws Exception {
		Detail loaded = load("tarjetas.txt", "C00000123450000150\n", "LOTETARJETA");
		Object fecha = loaded.findFieldByName("FECHALOTE").getValue(), numero = loaded.findFieldByName("NUMEROLOTE").getValue();
		UCIClient.send(lotes("0003", fecha, numero, null, "LOTETARJETA"));
		UCIClient.send(lotes("0004", fecha, numero, "P", "LOTETARJETA"));
		processed(numero);
		// After the batch, its listener writes the final card number to TSOLICITUDTARJETASLOG.
		assertEquals("4111111111111125", UCIServerTest.one("select numerotarjetafinal from tsolicitudtarjetaslog"));
	}

	@Test
	public void oneBatchIsRerunByNumberAndDateAndTheLastOfTheDatabaseDateExecuted() throws Exception {
		// Two batches with the same date; only the first is rerun by number.
		Detail a = load("uno.txt", "P00000111110000100\n"), b = load("dos.txt", "P00000222220000100\n");
		Object fecha = a.findFieldByName("FECHALOTE").getValue(), na = a.findFieldByName("NUMEROLOTE").getValue(), nb = b.findFieldByName("NUMEROLOTE").getValue();
		UCIClient.send(lotes("0003", fecha, na, null));
		UCIClient.send(lotes("0003", fecha, nb, null));
		assertEquals("0", UCIClient.send(request("0007", "NUMEROLOTE", na.toString(), "FECHALOTE", fecha.toString())).getResponse().getCode());
		processed(na);
		// An unknown batch number gives 999, and the second batch stays untouched, with null
		// ESTATUS.
		assertEquals("999", UCIClient.send(request("0007", "NUMEROLOTE", "999", "FECHALOTE", fecha.toString())).getResponse().getCode());
		assertEquals(null, UCIServerTest.one("select estatus from tlotemensajes where numerolote=" + nb));
		// 0006 runs the last batch of the database date, which is the second one loaded.
		assertEquals("0", UCIClient.send(request("0006")).getResponse().getCode());
		processed(nb);
		assertEquals("0", UCIServerTest.one("select codigoresultado from tlotemensajesdetalle where numerolote=" + nb));
	}

	/**
	 * Writes an .xls file with one sheet, creating each row on first use. Double values become
	 * numeric cells and anything else is cast to String, so another type throws
	 * ClassCastException.
	 */
	static void workbook(File file, Object[][] rows) throws Exception {
		org.apache.poi.hssf.usermodel.HSSFWorkbook book = new org.apache.poi.hssf.usermodel.HSSFWorkbook();
		org.apache.poi.hssf.usermodel.HSSFSheet sheet = book.createSheet();
		for (int i = 0; i < rows.length; i++) {
			for (int j = 0; j < rows[i].length; j++) {
				org.apache.poi.hssf.usermodel.HSSFCell cell = (sheet.getRow(i) == null ? sheet.createRow(i) : sheet.getRow(i)).createCell(j);
				if (rows[i][j] instanceof Double) {
					cell.setCellValue((Double) rows[i][j]);
				} else {
					cell.setCellValue((String) rows[i][j]);
				}
			}
		}
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			book.write(out);
		}
	}

	/**
	 * All records of the reply's batch, joined by '|' in STRANSACCION order.
	 */
	static String records(Detail reply) {
		return (String) UCIServerTest.one("select listagg(mensajeoriginal, '|') within group (order by stransaccion) from tlotemensajesdetalle where numerolote="
				+ reply.findFieldByName("NUMEROLOTE").getValue());
	}

	@Test
	public void uploadedSpreadsheetsBecomeTheTextFileTheBatchReads() throws Exception {
		workbook(new File(lists, "nomina.xls"), new Object[][] { { "CEDULA", "SUELDO" }, { "0912345678", 1500.1 } });
		// 0008 converts nomina.xls into nomina.txt in the same folder, loads it as LOTENOMINA,
		// returns the new name and removes the spreadsheet.
		Detail reply = UCIClient.send(request("0008", "FILE", "nomina.xls", "EST", "LOTENOMINA", "TIPOLOTE", "NOM"));
		assertEquals("nomina.txt", reply.findFieldByName("FILE").getValue());
		// a numeric cell gives its decimal as written
		assertEquals("IDENTIFICACION:0912345678@MONTO:1500.1", records(reply));
		assertFalse(new File(lists, "nomina.xls").exists());

		// 0009 turns each row into one tab-separated record: the numeric 0.1 and the string "200".
		workbook(new File(lists, "sospechosas.xls"), new Object[][] { { "CTA1", 0.1 }, { "CTA2", "200" } });
		reply = UCIClient.send(request("0009", "FILE", "sospechosas.xls", "EST", "TDRepSospec"));
		assertEquals("CTA1\t0.1|CTA2\t200", records(reply));
		// outside the input folder: not converted, no batch
		File outside = new File(lists.getParentFile(), "fuera.xls");
		workbook(outside, new Object[][] { { "CTA3" } });
		reply = UCIClient.send(request("0009", "FILE", "../fuera.xls", "EST", "TDRepSospec"));
		assertEquals(null, reply.findFieldByName("NUMEROLOTE"));
		assertTrue(outside.exists());
	}

	@Test
	public void theMassPaymentBatchIsTotalledInTheCompanyCurrency() throws Exception {
		// An account not in the system is refused before any total is computed.
		Detail bad = UCIClient.send(request("0010", "F5CUENTA", "EMP999999999", "F5RUBRO", "01", "MONTOTOTAL", "0"));
		assertEquals("EL NUMERO DE CUENTA DE LA EMPRESA NO EXISTE EN EL SISTEMA", bad.getResponse().getUserMessage());
		// A "*CABECERA" line, then two payment lines: "PAGO" padded to 61 characters, then a
		// 12-digit account and a 7-digit amount.
		String file = "*CABECERA\n" + String.format("%-61s%s%s\n%-61s%s%s\n", "PAGO", "000000012345", "0001000", "PAGO", "000000054321", "0000500");
		load("masivo1.txt", file);
		// Batch count before the short-balance attempt, compared afterwards.
		Object batches = UCIServerTest.one("select count(*) from tlotemensajes");
		Detail shortBalance = UCIClient.send(request("0010", "F5CUENTA", "EMP000000002", "F5RUBRO", "01", "MONTOTOTAL", "0"));
		assertEquals("NO SE TIENE SALDO SUFICIENTE EN LA CUENTA DE LA EMPRESA", shortBalance.getResponse().getUserMessage());
		// a short balance registers no new batch
		assertEquals(batches.toString(), UCIServerTest.one("select count(*) from tlotemensajes").toString());
		// A second load of the same content, which the successful 0010 then totals.
		Object numero = load("masivo2.txt", file).findFieldByName("NUMEROLOTE").getValue();
		Detail reply = UCIClient.send(request("0010", "F5CUENTA", "EMP000000001", "F5RUBRO", "01", "MONTOTOTAL", "0"));
		assertEquals("0", reply.getResponse().getCode());
		assertEquals("1600.00", reply.findFieldByName("MONTOTOTAL").getValue().toString());
		// The first record is rewritten as a mass-payment header carrying the company account.
		assertTrue(UCIServerTest.one("select mensajeoriginal from tlotemensajesdetalle where stransaccion=1 and numerolote=" + numero).toString()
				.startsWith("*          cabecera pagos masivos                            EMP000000001"));
		Object next = UCIServerTest.one("select max(numerolote) from tlotemensajes");
		// The total is registered as a new batch, numbered one above the loaded batch.
		assertEquals(((Number) numero).intValue() + 1, ((Number) next).intValue());
		// Its record ends with the loaded batch number padded to 14 digits (7 gives
		// "00000000000007") followed by the total.
		assertTrue(UCIServerTest.one("select mensajeoriginal from tlotemensajesdetalle where numerolote=" + next).toString().endsWith(String.format("%014d", numero) + "00000001600.00"));
	}
}
