/*
 * Runs UCIServer from the swift example script with the SWI listener on a free port and FIT served
 * in process by FITLOCAL. It checks an MT103 sent through SWI and answered as an MT103, and the
 * value and display forms of the MT103 field classes. It also checks Field32A's date conversion,
 * mapping a Detail into an MT103 with Mapper, the SwiftTest driver's file and table output, and
 * the parser refusing other message types and fields outside the structure.
 */
package com.torravio.uci.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prowidesoftware.swift.model.field.Field;
import com.torravio.dto.management.Detail;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.transform.mapping.Mapper;
import com.torravio.uci.core.transform.parser.DetailParser;
import com.torravio.uci.swift.FITSwiftParser;
import com.torravio.uci.swift.fields.*;
import com.torravio.uci.swift.test.SwiftTest;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Channel SWI, structure MT103 and its mappings (example/swift-example.sql), and the MT103 field classes. */
public class SwiftChannelTest {

	/**
	 * Block 1 carries one bank code, block 2 input type 103 and the other code. Block 4 holds the
	 * fields, one per line, closed by "-}".
	 */
	static final String MT103 = "{1:F01BANKECQAAXXX0000000000}{2:I103BANKUS33XXXXN}{4:\n:20:REF1\n:23B:CRED\n:32A:240531USD1500,00\n:50K:/12345\nJUAN PEREZ\n:59:/987 ANA\n:71A:SHA\n-}";

	static int swi;

	@BeforeClass
	public static void startServer() throws Exception {
		swi = UCIServerTest.freePort();
		System.setProperty("uci.db.url", "jdbc:h2:mem:uciserver;DB_CLOSE_DELAY=-1");
		System.setProperty("uci.http.port", String.valueOf(UCIServerTest.freePort()));
		// The script creates channel SWI, structure MT103 and its mappings. The update moves
		// SWILISTENER to the chosen port.
		UCIServerTest.sql("RUNSCRIPT FROM 'example/swift-example.sql'",
				"update tdispositivo set parametros = 'S#L#*.*.*.*#" + swi + "#XX#0#0#0#0' where cdispositivo = 'SWILISTENER'",
				"insert into tcanales values ('FIT', TIMESTAMP '2999-12-31 00:00:00', 'Central')",
				CoreConnectorsTest.device("FIT", "FITLOCAL", "com.torravio.uci.server.fit.UCITorravioLocal", "FitFacade"));
		UCIServer.getInstance().start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		UCIServer.getInstance().stop();
	}

	@Test
	public void anMt103ThroughSwiReachesTheCoreAndComesBackAsMt103() throws Exception {
		String reply = UCIServerTest.exchange(swi, "0", MT103);
		FITSwiftParser sp = new FITSwiftParser();
		sp.parse(reply);
		// The reply swaps the parties: the request's block 2 code becomes SENDER, and the block 1
		// code becomes RECEIVER without its ninth character.
		assertEquals("BANKUS33XXXX", sp.getFieldValue("SENDER"));
		assertEquals("BANKECQAXXXX", sp.getFieldValue("RECEIVER"));
		assertEquals("REF1", sp.getFieldValue("20"));
		// Component 3 of 32A is the amount, kept with its decimal comma.
		assertEquals("1500,00", sp.getFieldValue("32A.3"));
		assertEquals("/12345\nJUAN PEREZ", sp.getFieldValue("50K"));
		// Expects FITLOCAL's input count at 1, so the message reached the core.
		assertEquals(1, UCIServer.getInstance().getDevice("FIT", "FITLOCAL").getInputCount());
	}

	@Test
	public void theFieldClassesAndTheLongDateOfAMappedDetail() throws Exception {
		// Each case gives the field, its expected display (null skips that check) and its expected
		// value. 53A and 54A display only their D or C mark, and 57D shows the account and the
		// name on separate lines.
		Object[][] cases = { { new Field20("R1"), "R1", "R1" }, { new Field23B("CRED"), "CRED", "CRED" }, { new Field33B("USD1,5"), "USD1,5", "USD1,5" },
				{ new Field50K("/1\nANA"), "/1\nANA", "/1\nANA" }, { new Field52A("/2\nBANKECQA"), "/2\nBANKECQA", "/2\nBANKECQA" },
				{ new Field52A("BANKECQA"), "BANKECQA", "BANKECQA" },
				{ new Field53A("/D/33\nBANKUS33"), "D", "/D/33\nBANKUS33" }, { new Field54A("/C/44\nBANKUS44"), "C", "/C/44\nBANKUS44" },
				{ new Field56A("INTMUS33"), "INTMUS33", "INTMUS33" }, { new Field57A("/5\nBENEUS33"), "/5\nBENEUS33", "/5\nBENEUS33" },
				{ new Field57D("/6 BANCO\nNY"), "/6\nBANCO\nNY", "/6\nBANCO\nNY" }, { new Field59("/7 ANA\nNY"), null, "/7 ANA\nNY" },
				{ new Field70("PAGO"), "PAGO", "PAGO" }, { new Field71A("SHA"), "SHA", "SHA" } };
		for (Object[] c : cases) {
			Field f = (Field) c[0];
			if (c[1] != null) {
				assertEquals(f.getName(), c[1], f.getValueDisplay());
			}
			// Line breaks are normalized to \n before comparing.
			assertEquals(f.getName(), c[2], f.getValue().replace("\r\n", "\n"));
		}
		Field32A f32 = new Field32A();
		// setComponent1 returns the field, and converts an ISO date to the six-digit YYMMDD form.
		assertEquals("240531", f32.setComponent1("2024-05-31").getComponent1());
		Detail d = new Detail();
		d.findFieldByNameCreate("REFERENCIA").setValue("R9");
		d.findFieldByNameCreate("FVALOR").setValue("2024-05-31");
		d.findFieldByNameCreate("MONEDA").setValue("USD");
		d.findFieldByNameCreate("MONTO").setValue("10,00");
		DetailParser dp = new DetailParser();
		dp.parse(d);
		// The mapped MT103 must put REFERENCIA in :20: and the date, currency and amount together
		// in :32A:.
		String mt = (String) new Mapper(dp, new FITSwiftParser()).getDestiny().serialize();
		assertTrue(mt, mt.replace("\r\n", "\n").contains(":20:R9\n:32A:240531USD10,00"));
	}

	@Test
	public void theDriverWritesTheMt103AndEveryTableOfTheDetail() throws Exception {
		File folder = new File("C:/debug2");
		folder.mkdirs();
		try {
			// Two tables share the name TTRANSFERENCIASWIFT but have aliases A and B. Both records
			// are expected as rows with descripcion 'des'.
			Files.write(new File(folder, "swift.xml").toPath(), ("<detail><header><SUB>09</SUB><TRN>0103</TRN><VER>01</VER><TIP>MAN</TIP></header>"
					+ "<fields><field name=\"REFERENCIA\" value=\"R8\"/></fields><tables>"
					+ "<table name=\"TTRANSFERENCIASWIFT\" alias=\"A\"><record number=\"0\"><field name=\"REFERENCIA\" value=\"T1\"/></record></table>"
					+ "<table name=\"TTRANSFERENCIASWIFT\" alias=\"B\"><record number=\"0\"><field name=\"REFERENCIA\" value=\"T2\"/></record></table>"
					+ "</tables></detail>").getBytes("UTF-8"));
			// The driver reads swift.xml from the folder, and the test then reads mt103.txt from
			// the same folder.
			new SwiftTest().detailToSwift();
			assertTrue(new String(Files.readAllBytes(new File(folder, "mt103.txt").toPath()), "UTF-8").contains(":20:R8"));
			assertEquals(2, ((Number) UCIServerTest.one("select count(*) from ttransferenciaswift where referencia in ('T1','T2') and descripcion = 'des'")).intValue());
		} finally {
			FileUtils.deleteDirectory(folder.getParentFile());
		}
	}

	@Test
	public void aMessageThatIsNotAnMt103AndAFieldOutOfTheStructureAreRefused() throws Exception {
		try {
			// The 103 in block 2 is changed to 202. parse must then throw UCIException, so fail is
			// reached only if it does not.
			new FITSwiftParser().parse(MT103.replace("I103", "I202"));
			fail();
		} catch (UCIException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("EL MENSAJE NO ES UN MT103"));
		}
		try {
			// Tag 72 is not part of the MT103 structure, so setting it throws.
			new FITSwiftParser().setFieldValue("72", "X");
			fail();
		} catch (UCIException e) {
			assertEquals("EL CAMPO 72 NO PERTENECE A LA ESTRUCTURA MT103", e.getMessage());
		}
	}
}
