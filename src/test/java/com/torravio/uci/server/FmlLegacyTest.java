/*
 * Runs the FML, W3, W3XML, CTR, W3F and LEG channels from example/fml-example.sql against one
 * running server. startServer builds the setup in this order: it seeds the FIT channel and local
 * core device, runs the script, moves each listener to a free port and starts the server. Only
 * then does it map transaction 09/0002/01 to Seen, so the core echoes the criteria it received.
 * The FML test sends raw text through UCIServerTest.exchange and checks the log files under the
 * temporary logger path. The other tests send Detail objects through UCIClient, aiming it at a
 * port each time through send().
 */
package com.torravio.uci.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torravio.common.conectivity.HbSession;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.facade.ejb.CoreServer;
import com.torravio.uci.client.UCIClient;
import com.torravio.uci.core.fit.uci.DetailProcess;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.h2.tools.RunScript;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Channels FML, W3, CTR, W3F and LEG of example/fml-example.sql on the real server, the core and legacy stand-ins. */
public class FmlLegacyTest {

	/**
	 * Free ports chosen by port() in startServer; each one replaces the example's fixed port in
	 * that device's parameters.
	 */
	static int fml, w3, w3xml, ctr, w3f, leg;
	/**
	 * Temporary folder given as logger.path; the FML test reads the day folder the server creates
	 * under FML.
	 */
	static File logs;

	/** The core's process for 09/0002/01: keeps the criteria as the core received them. */
	public static class Seen extends DetailProcess {
		/**
		 * Appends name, condition and value for each TPERSONA criterion, so NOMBRE with LIKE and
		 * %ANA gives "NOMBRELIKE%ANA;". A criterion with no condition prints null, as in
		 * "CTIPOIDENTIFICACIONnullCED;". The result goes back in field VISTO.
		 */
		public boolean process() {
			StringBuilder seen = new StringBuilder();
			for (Criterion c : detail.findTableByName("TPERSONA").getCriteria()) {
				seen.append(c.getName()).append(c.getCondition()).append(c.getValue()).append(';');
			}
			detail.findFieldByNameCreate("VISTO").setValue(seen.toString());
			return true;
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		logs = Files.createTempDirectory("fmllogs").toFile();
		System.setProperty("logger.path", logs.getPath() + "/");
		// With DB_CLOSE_DELAY=-1 the in-memory H2 database outlives its connections, so the script
		// run on its own connection below and the server see the same data.
		System.setProperty("uci.db.url", "jdbc:h2:mem:fmluci;DB_CLOSE_DELAY=-1");
		System.setProperty("uci.http.port", String.valueOf(UCIServerTest.freePort()));
		UCIServerTest.sql("insert into tcanales values ('FIT', TIMESTAMP '2999-12-31 00:00:00', 'Central')",
				"insert into tdispositivo values ('FIT','FITLOCAL','com.torravio.uci.server.fit.UCITorravioLocal','FitFacade','FITLOCAL','FIT','1','1')");
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:fmluci", "sa", ""); Reader in = new FileReader("example/fml-example.sql")) {
			RunScript.execute(con, in);
		}
		// The ports are rewritten in tdispositivo before start(), so the server finds the free
		// ports and not the example's fixed ones.
		fml = port("FMLRQRS", 4830);
		w3 = port("W3RQRS", 4831);
		w3xml = port("W3XML", 4832);
		ctr = port("CTRRQRS", 4833);
		w3f = port("W3FRQRS", 4834);
		leg = port("LEGRQRS", 4835);
		UCIServer.getInstance().start();
		CoreServer.getConfig().setProperty("09.0002.01.class", Seen.class.getName());
	}

	/**
	 * Swaps "#<example>#" for "#<free port>#" in the device's parameters; for example, "#4830#" in
	 * FMLRQRS becomes the free port, which is returned.
	 */
	static int port(String device, int example) throws Exception {
		int port = UCIServerTest.freePort();
		UCIServerTest.sql("update tdispositivo set parametros=replace(parametros,'#" + example + "#','#" + port + "#') where cdispositivo='" + device + "'");
		return port;
	}

	@AfterClass
	public static void stopServer() throws Exception {
		UCIServer.getInstance().stop();
	}

	/**
	 * Wraps body in an FML envelope with message "M"+type (MCON for CON), 09/0001/01 and user ANA.
	 * The body must close CAB itself and add DET.
	 */
	static String fml(String type, String body) throws Exception {
		return UCIServerTest.exchange(fml, "0", "<FITBANK><CAB><MSG>M" + type + "</MSG><SUB>09</SUB><TRN>0001</TRN><VER>01</VER><TIP>" + type
				+ "</TIP><USR>ANA</USR>" + body + "</FITBANK>");
	}

	static Detail send(int port, Detail detail) throws Exception {
		// The uciclient configuration is shared, so every send first aims it at the given
		// listener.
		PropertiesHandler.getConfig("uciclient").setProperty("uci.port", String.valueOf(port));
		return UCIClient.send(detail);
	}

	@Test
	public void fmlGoesToTheCoreAndBackWithItsLogsCadAndErrorsAnswered() throws Exception {
		String reply = fml("CON", "<CIA>2</CIA></CAB><DET><CAM><NOM>NOMBRE</NOM><VAL>Ana</VAL></CAM></DET>");
		assertTrue(reply, reply.contains("<CAM><NOM>NOMBRE</NOM><VAL>Ana</VAL></CAM>") && reply.contains("<RES><COD>0</COD>"));
		// Takes the first entry of the FML log folder as the day folder; the request and response
		// files are kept per user, here ANA.
		File day = logs.toPath().resolve("FML").toFile().listFiles()[0];
		assertTrue(new File(day, "ANA/rq.fml").isFile() && new File(day, "ANA/rs.fml").isFile() && new File(day, "ANA/rs.xml").isFile());

		// Repeating NOMBRE inside block TPERSONA is answered with code CAD-0002, and the logged
		// request MCAD.fml carries no RES section.
		reply = fml("CAD", "</CAB><DET><BLQ NBQ=\"TPERSONA\"><CAM><NOM>NOMBRE</NOM><VAL>Ana</VAL></CAM><CAM><NOM>NOMBRE</NOM><VAL>Luis</VAL></CAM></BLQ></DET>");
		assertTrue(reply, reply.contains("<COD>CAD-0002</COD>"));
		assertFalse(new String(Files.readAllBytes(new File(day, "ANA/rq/MCAD.fml").toPath()), "UTF-8").contains("<RES>"));
		// VERSIONCONTROL 3 with an empty FHASTA is answered as a MAN with value -1 and code 0.
		reply = fml("CAD", "</CAB><DET><BLQ NBQ=\"TPERSONA\"><CAM><NOM>VERSIONCONTROL</NOM><VAL>3</VAL></CAM><CAM><NOM>FHASTA</NOM><VAL/></CAM></BLQ></DET>");
		assertTrue(reply, reply.contains("<TIP>MAN</TIP>") && reply.contains("<VAL>-1</VAL>") && reply.contains("<COD>0</COD>"));

		// A non-numeric company ("dos") gives code ERR and the invalid-header description instead
		// of reaching the core.
		reply = fml("CON", "<CIA>dos</CIA></CAB><DET/>");
		assertTrue(reply, reply.contains("<RES><COD>ERR</COD><DSC>CABECERA FML INVALIDA"));
	}

	/**
	 * Three TPERSONA criteria in this order: NOMBRE LIKE "ana", CTIPOIDENTIFICACION with no
	 * condition, and IDENTIFICACION LIKE "1790%".
	 */
	static Detail query() {
		Detail d = new Detail();
		d.setSubsystem("09");
		d.setTransaction("0002");
		d.setVersion("01");
		d.setType("CON");
		Table t = new Table("TPERSONA", "p");
		Criterion nombre = new Criterion("NOMBRE", "ana");
		nombre.setCondition("LIKE");
		Criterion id = new Criterion("IDENTIFICACION", "1790%");
		id.setCondition("LIKE");
		t.addCriterion(nombre);
		t.addCriterion(new Criterion("CTIPOIDENTIFICACION", "CED"));
		t.addCriterion(id);
		d.addTable(t);
		return d;
	}

	@Test
	public void w3AndCtrNormaliseTheCriteriaAndAnswerInTheRequestForm() throws Exception {
		Detail reply = send(w3, query());
		// The core sees "ana" uppercased with the wildcard moved to the front (LIKE %ANA). "1790%"
		// becomes an equality on 1790, and the order stays the same.
		assertEquals("NOMBRELIKE%ANA;CTIPOIDENTIFICACIONnullCED;IDENTIFICACION=1790;", reply.findFieldByName("VISTO").getValue());
		assertEquals("ANA", reply.findTableByName("TPERSONA").findCriterionByName("NOMBRE").getValue());
		assertEquals("CONSULTA DE LISTA DE VALORES REALIZADA", reply.getResponse().getUserMessage());

		// The same query as XML over W3XML must reach the core in the same normalised form.
		String xml = UCIServerTest.exchange(w3xml, "0", query().toXml());
		assertEquals("NOMBRELIKE%ANA;CTIPOIDENTIFICACIONnullCED;IDENTIFICACION=1790;", Detail.valueOf(xml).findFieldByName("VISTO").getValue());

		reply = send(ctr, query());
		// CTR answers as channel WEB and keeps its own name in _REAL_CHANNEL.
		assertEquals("WEB", reply.getChannel());
		assertEquals("CTR", reply.findFieldByName("_REAL_CHANNEL").getValue());
		assertEquals("NOMBRELIKE%ANA;CTIPOIDENTIFICACIONnullCED;IDENTIFICACION=1790;", reply.findFieldByName("VISTO").getValue());
	}

	/**
	 * Two TPERSONA records, Ana and Luis, numbered from getRecordCount (0 and 1), plus CIUDAD. The
	 * optional __CONTINUE_TO_FIT__ flag is set to "1".
	 */
	static Detail client(String transaction, boolean continueToFit) {
		Detail d = new Detail();
		d.setSubsystem("09");
		d.setTransaction(transaction);
		d.setVersion("01");
		d.setType("CON");
		d.findFieldByNameCreate("CIUDAD").setValue("Quito");
		if (continueToFit) {
			d.findFieldByNameCreate("__CONTINUE_TO_FIT__").setValue("1");
		}
		Table t = new Table("TPERSONA", "TPERSONA");
		t.addCriterion(new Criterion("IDENTIFICACION", "1790"));
		for (String nombre : new String[] { "Ana", "Luis" }) {
			Record r = new Record(t.getRecordCount());
			r.findFieldByNameCreate("NOMBRE").setValue(nombre);
			t.addRecord(r);
		}
		d.addTable(t);
		return d;
	}

	/**
	 * The legacy path uppercases values (Quito to QUITO, Luis in record 1 to LUIS), sets its own
	 * message and adds a REFERENCIA starting with L.
	 */
	static void assertLegacy(Detail reply) {
		assertEquals("QUITO", reply.findFieldByName("CIUDAD").getValue());
		assertEquals("TRANSACCION PROCESADA EN EL LEGADO", reply.getResponse().getUserMessage());
		assertTrue(String.valueOf(reply.findFieldByName("REFERENCIA")), reply.findFieldByName("REFERENCIA").getStringValue().startsWith("L"));
		assertEquals("LUIS", reply.findTableByName("TPERSONA").getRecords().get(1).findFieldByName("NOMBRE").getValue());
	}

	@Test
	public void aMappedTransactionGoesThroughTheLegacyCoreAndAnotherStaysAsItIs() throws Exception {
		// Transaction 0100 goes through the legacy core from LEG and W3F alike, with or without
		// the continue flag, and W3F keeps its channel.
		assertLegacy(send(leg, client("0100", false)));
		assertLegacy(send(w3f, client("0100", false)));
		Detail reply = send(w3f, client("0100", true));
		assertLegacy(reply);
		assertEquals("W3F", reply.getChannel());

		// Transaction 0001 is not sent to the legacy core: CIUDAD comes back unchanged, with no
		// REFERENCIA and no response.
		reply = send(leg, client("0001", false));
		assertEquals("Quito", reply.findFieldByName("CIUDAD").getValue());
		assertNull(reply.findFieldByName("REFERENCIA"));
		assertNull(reply.getResponse());
	}
}
