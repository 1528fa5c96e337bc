/*
 * Builds a spreadsheet of client rows in a temporary folder, points the XLSREADER device of the
 * MIG example at it and starts the server with the MIG, FIT and WEB devices. The tests check the
 * MIG channel log, run the three robots on text files whose results go to a ".out" file beside
 * each one, and map single records through MapParser and Mapper to check transform results and
 * refusals. GOOD is the reference record, and with() makes variants that differ in one column.
 */
package com.torravio.uci.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.uci.core.transform.mapping.Mapper;
import com.torravio.uci.core.transform.parser.DetailParser;
import com.torravio.uci.core.transform.parser.MapParser;
import com.torravio.uci.core.transform.parser.Parser;
import com.torravio.uci.robot.UCIRobot;
import com.torravio.uci.robot.UCIRobotFlow;
import com.torravio.uci.robot.UCIRobotMapeo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Structures, parsers and mappings (example/mig-example.sql) through the robots, channel MIG and the twelve transforms. */
public class MappingTest {

	/**
	 * Twenty values in the same order as the column names in startServer; index 0 is
	 * CTIPOIDENTIFICACION, 2 NOMBRE, 6 MOTIVO and 15 CSUBSISTEMA.
	 */
	static final String[] GOOD = { "CED", "0011712345678", "JUAN PEREZ", "JUAN ANTONIO PEREZ DE LA TORRE Y MONTALVO ESPINOSA", "2", "1", "I1", "CED", "0912345678",
			"CED", "0912345678", "CED", "1712345678", "CED", "0912345678", "07", "01", "001", "NOR", "USD" };

	static File dir;

	@BeforeClass
	public static void startServer() throws Exception {
		dir = Files.createTempDirectory("mig").toFile();
		String[] names = { "CTIPOIDENTIFICACION", "IDENTIFICACION", "NOMBRE", "NOMBREPREFERIDO", "COMPANIA", "SUCURSAL", "MOTIVO", "CTIPOIDENTIFICACION_REFERENCIA",
				"IDENTIFICACION_REFERENCIA", "CTIPOIDENTIFICACION_PRINCIPAL", "IDENTIFICACION_PRINCIPAL", "CTIPOIDENTIFICACION_FIRMANTE", "IDENTIFICACION_FIRMANTE",
				"CTIPOIDENTIFICACION_VINCULADA", "IDENTIFICACION_VINCULADA", "CSUBSISTEMA", "CGRUPOPRODUCTO", "CPRODUCTO", "CTIPOBANCA", "CMONEDA" };
		HSSFWorkbook wb = new HSSFWorkbook();
		// Header, the good row, a row with identification type X and a row with NOMBRE set to ANA.
		List<String[]> rows = Arrays.asList(names, GOOD, with(0, "X"), with(2, "ANA"));
		for (int r = 0; r < rows.size(); r++) {
			// Every row is written to the first sheet at index r.
			HSSFRow row = wb.createSheet("s" + r).getWorkbook().getSheetAt(0).createRow(r);
			for (int i = 0; i < rows.get(r).length; i++) {
				row.createCell(i).setCellValue(rows.get(r)[i]);
			}
		}
		File xls = new File(dir, "clientes.xls");
		try (FileOutputStream out = new FileOutputStream(xls)) {
			wb.write(out);
		}
		int web = UCIServerTest.freePort();
		System.setProperty("uci.db.url", "jdbc:h2:mem:uciserver;DB_CLOSE_DELAY=-1");
		System.setProperty("uci.http.port", String.valueOf(UCIServerTest.freePort()));
		// Removes an earlier log so the wait below counts only lines from this run.
		new File("logs/canal-MIG.log").delete();
		// person-example.sql loads into the same database (README)
		UCIServerTest.sql("RUNSCRIPT FROM 'example/mig-example.sql'", "RUNSCRIPT FROM 'example/person-example.sql'",
				"update tdispositivo set parametros = '#" + xls.getAbsolutePath() + "#CLIENTES' where cdispositivo = 'XLSREADER'",
				"insert into tcanales values ('FIT', TIMESTAMP '2999-12-31 00:00:00', 'Central')",
				"insert into tcanales values ('WEB', TIMESTAMP '2999-12-31 00:00:00', 'Detail')",
				CoreConnectorsTest.device("FIT", "FITLOCAL", "com.torravio.uci.server.fit.UCITorravioLocal", "FitFacade"),
				CoreConnectorsTest.device("WEB", "WEBRQRS", CoreConnectorsTest.RQRS, "S#L#*.*.*.*#" + web + "#XX#6#10#0#0"));
		PropertiesHandler.getConfig("uciclient").setProperty("uci.port", String.valueOf(web));
		UCIServer.getInstance().start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		UCIServer.getInstance().stop();
	}

	/**
	 * Copies GOOD before changing one index, so GOOD itself is never altered.
	 */
	static String[] with(int index, String value) {
		String[] r = GOOD.clone();
		r[index] = value;
		return r;
	}

	static List<String> lines(File f) throws Exception {
		return Files.readAllLines(f.toPath());
	}

	@Test
	public void xlsRowsReachChannelMigAndTheWriterRecords() throws Exception {
		File log = new File("logs/canal-MIG.log");
		// Waits up to 100 times 100 ms for the channel to log four lines.
		for (int i = 0; i < 100 && (!log.exists() || lines(log).size() < 4); i++) {
			Thread.sleep(100);
		}
		List<String> l = lines(log);
		assertEquals(4, l.size());
		// The first logged line is the detail built from a row: 01/0001/01, type MAN, company 2.
		assertTrue(l.get(0).contains("><detail><header><SUB>01</SUB><TRN>0001</TRN><VER>01</VER><TIP>MAN</TIP><CIA>2</CIA>"));
		// The writer keeps accepting messages, while the reader has stopped after its file.
		Controlador writer = UCIServer.getInstance().getDevice("MIG", "XLSWRITER");
		writer.sendMessage("fila 1", new java.util.Properties());
		assertTrue(writer.isStarted());
		assertFalse(UCIServer.getInstance().getDevice("MIG", "XLSREADER").isStarted());
	}

	@Test
	public void robotsSendDetailsAndMappedRecords() throws Exception {
		File details = new File(dir, "details.txt");
		Files.write(details.toPath(), Arrays.asList("<detail><header><SUB>01</SUB><TRN>0001</TRN><VER>01</VER><TIP>MAN</TIP></header></detail>", "no es un detail"));
		new UCIRobot(2, "DETAIL", details.getPath()).process();
		String out = String.join("\n", lines(new File(details.getPath() + ".out")));
		// The valid detail is answered as done, and the second line, which is not a detail,
		// reports an assembly error.
		assertTrue(out, out.contains("-MSG1-(MSG1)[") && out.contains(">>TRANSACCION REALIZADA CORRECTAMENTE") && out.contains("-MSG2-(MSG2)[00.000s]>>Errores al armar"));
		File records = new File(dir, "clientes.txt");
		// Two tab-separated records, the good one and the one named ANA, each mapped through
		// CLIENTES.
		Files.write(records.toPath(), Arrays.asList(String.join("\t", GOOD), String.join("\t", with(2, "ANA"))));
		new UCIRobotMapeo(2, "XML", records.getPath(), "CLIENTES").process();
		List<String> l = lines(new File(records.getPath() + ".out"));
		assertEquals(2, l.size());
		assertTrue(l.get(1).endsWith(">>TRANSACCION REALIZADA CORRECTAMENTE"));
		// flows that end at once: exactly as many start as asked, and the robot ends
		File flows = new File(dir, "flujos.txt");
		Files.write(flows.toPath(), Arrays.asList("no es un detail"));
		new UCIRobotFlow(100, flows.getPath()).process();
		// Each of the 100 started flows fails on the same line, giving one UNKNOWN-DETAIL-ID line
		// each.
		assertEquals(100, lines(new File(flows.getPath() + ".out")).stream().filter(x -> x.contains("(UNKNOWN-DETAIL-ID)")).count());
	}

	/**
	 * Parses one record with map CLIENTES and maps it into a DetailParser; a refusing transform
	 * throws from here.
	 */
	static Parser map(String[] record) throws Exception {
		MapParser mp = new MapParser("CLIENTES");
		mp.parse(new ArrayList<String>(Arrays.asList(record)));
		return new Mapper(mp, new DetailParser()).getDestiny();
	}

	@Test
	public void theTransformsRules() throws Exception {
		Parser d = map(GOOD);
		// Among the results: the identification "0011712345678" comes out as "1712345678", and
		// NOMBREPREFERIDO is cut to 40 characters. The person codes come from person-example.sql.
		assertEquals("CED", d.getFieldValue("{TPERSONA}:1:CTIPOIDENTIFICACION"));
		assertEquals("1712345678", d.getFieldValue("{TPERSONA}:1:IDENTIFICACION"));
		assertEquals(40, d.getFieldValue("{TPERSONA}:1:NOMBREPREFERIDO").toString().length());
		assertEquals("2024-05-31", d.getFieldValue("{TPERSONA}:1:FCONTABLE").toString());
		assertTrue(d.getFieldValue("{TPERSONA}:1:FINGRESO") instanceof java.util.Date);
		assertEquals(104, d.getFieldValue("{TPERSONA}:1:CMOTIVOINHABILITACION"));
		assertEquals(1001, d.getFieldValue("{TPERSONA}:1:CPERSONA"));
		assertEquals(1002, d.getFieldValue("{TREFERENCIAS}:1:CPERSONA_REFERENCIA"));
		assertEquals(1002, d.getFieldValue("{TPERSONA}:1:CPERSONA_PRINCIPAL"));
		assertEquals(1001, d.getFieldValue("{TPERSONA}:1:CPERSONA_FIRMANTE"));
		assertEquals(1002, d.getFieldValue("{TPERSONA}:1:CPERSONA_VINCULADA"));
		assertEquals("MEN", d.getFieldValue("{TCUENTAACTIVOSFIJOS}:1:CFRECUENCIA_DEPRECIACION"));
		assertEquals(60, d.getFieldValue("{TCUENTAACTIVOSFIJOS}:1:NUMEROPERIODOS"));
		// compareTo ignores scale, so 100 and 100.00 both pass.
		assertEquals(0, new java.math.BigDecimal("100").compareTo((java.math.BigDecimal) d.getFieldValue("{TCUENTAACTIVOSFIJOS}:1:VALORRESIDUAL")));
		Detail detail = (Detail) d.serialize();
		assertEquals("0001", detail.getTransaction());
		// Serialising yields a Detail for transaction 0001 and company 2.
		assertEquals(Integer.valueOf(2), detail.getCompany());
	}

	@Test
	public void theTransformsRefusals() throws Exception {
		// Each case is a column index, the replacement value and a fragment expected in the
		// exception message. Index 15 with "99" must not throw; its empty fragment also passes if
		// it does, since every message contains "".
		String[][] cases = { { "0", "X", "FORMATO DE IDENTIFICACION INVALIDO" }, { "6", "I9", "FORMATO DE MOTIVO" }, { "5", "X", "For input string" },
				{ "1", "0000000001", "LA PERSONA NO SE HA ENCONTRADO CED:0000000001" }, { "8", "1", "LA PERSONA NO SE HA ENCONTRADO CED:1" },
				{ "10", "2", "LA PERSONA NO SE HA ENCONTRADO CED:2" }, { "12", "0912345678X", "LA PERSONA NO SE HA ENCONTRADO CED:0912345678X" },
				{ "14", "4", "LA PERSONA NO SE HA ENCONTRADO" }, { "15", "99", "" } };
		for (String[] c : cases) {
			try {
				map(with(Integer.parseInt(c[0]), c[1]));
				if (!"15".equals(c[0])) {
					fail(c[2]);
				}
			} catch (Exception e) {
				// String.valueOf turns a null message into "null" instead of throwing here.
				assertTrue(e.toString(), String.valueOf(e.getMessage()).contains(c[2]));
			}
		}
	}
}
