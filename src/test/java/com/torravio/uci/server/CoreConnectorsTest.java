package com.torravio.uci.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torravio.client.FitServer;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.facade.ejb.CoreServer;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.TorravioSender;
import com.torravio.uci.core.fit.uci.DetailProcess;

import com.torravio.common.properties.PropertiesHandler;
import com.torravio.uci.client.UCIClient;

import com.TorraVio.uci.security.ibanking.TokenRequester;
import com.torravio.uci.client.UCIMessage;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.ws.UCIWSBean;
import com.torravio.uci.core.fit.uci.monitor.TCPUtil;
import com.torravio.uci.server.sender.SendType;

import java.io.EOFException;
import java.io.File;
import java.io.Serializable;
import java.net.Socket;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The core connectors of channel FIT and the Detail channels, on the real server and the core stand-in. */
public class CoreConnectorsTest {

	static int core, wf1, web, lte, xml, trg, pc, sif, wsc, snd;

	/** A process configured in the core for 09/0001/01: answers with its step parameter. */
	public static class Greeting extends DetailProcess {
		public boolean process() {
			// With SALUDO configured as "Hola" and NOMBRE set to "Ana" by detail(), the user
			// message becomes "Hola Ana", which most tests compare against.
			detail.setResponse(new GeneralResponse("OK", getValue("SALUDO") + " " + detail.findFieldByName("NOMBRE").getValue()));
			return true;
		}
	}

	/** The core's token process for 03/0100/01: a token for a known user, an error for any other. */
	public static class Token extends DetailProcess {
		public boolean process() throws Exception {
			// Any user other than ANA raises a UCIException whose code and message reach
			// TokenRequester as "TOK01|Usuario no registrado".
			if (!"ANA".equals(detail.findFieldByName("CUSUARIO").getValue())) {
				throw new UCIException("TOK01", "Usuario no registrado");
			}
			detail.findFieldByNameCreate("CODE").setValue("0");
			detail.findFieldByNameCreate("MESSAGECODE").setValue("OK");
			// The token is "T" followed by the RUC value, so RUC "1790" gives "T1790".
			detail.findFieldByNameCreate("TOKEN").setValue("T" + detail.findFieldByName("RUC").getValue());
			return true;
		}
	}

	/** A process for 09/0003/01: answers the field PWDNUEVA as the core received it. */
	public static class Password extends DetailProcess {
		public boolean process() {
			// String.valueOf turns a null field value into "null" instead of failing, so the test
			// can still compare the text.
			detail.setResponse(new GeneralResponse("OK", String.valueOf(detail.findFieldByName("PWDNUEVA").getValue())));
			return true;
		}
	}

	/**
	 * Controller class names, also used by CoreProcessesTest for its own device rows.
	 */
	static final String LISTENER = "com.torravio.uci.server.tcp.server.Listener", RQRS = "com.torravio.uci.server.tcp.rqrs.UCIListenerRqRs";

	static String device(String channel, String name, String controller, String parameters) {
		// Builds a tdispositivo row in which name and channel are each written twice, for example
		// ('FIT','FITLOCAL','…UCITorravioLocal','FitFacade','FITLOCAL','FIT','1','1').
		return "insert into tdispositivo values ('" + channel + "','" + name + "','" + controller + "','" + parameters + "','" + name + "','" + channel + "','1','1')";
	}

	@BeforeClass
	public static void startServer() throws Exception {
		core = UCIServerTest.freePort();
		wf1 = UCIServerTest.freePort();
		web = UCIServerTest.freePort();
		lte = UCIServerTest.freePort();
		xml = UCIServerTest.freePort();
		// TRG gets a fixed port instead of a free one, because the UCIATMClient call near the end
		// of detailChannelsAnswerThroughTheCore reaches it by that number.
		trg = 30000;
		pc = UCIServerTest.freePort();
		sif = UCIServerTest.freePort();
		wsc = UCIServerTest.freePort();
		snd = UCIServerTest.freePort();
		System.setProperty("uci.atm.host", "127.0.0.1");
		Thread t = new Thread(() -> {
			try {
				FitServer.main(new String[] { String.valueOf(core) });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.setDaemon(true);
		t.start();
		// '#'-separated connection parameters for the EJB devices; FITBATCH reuses them with "#p#"
		// turned into "##", leaving that field empty.
		String ejb = "#iiop://127.0.0.1:1#u#p#com.torravio.facade.ejb.CoreInitialContextFactory#";
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections, so rows
		// written by sql() are still there when the server reads them.
		System.setProperty("uci.db.url", "jdbc:h2:mem:uciserver;DB_CLOSE_DELAY=-1");
		System.setProperty("uci.http.port", String.valueOf(UCIServerTest.freePort()));
		UCIServerTest.sql("insert into tcanales values ('FIT', TIMESTAMP '2999-12-31 00:00:00', 'Central')",
				"insert into tcanales values ('WF1', TIMESTAMP '2999-12-31 00:00:00', 'Detail')",
				device("FIT", "FITEJB", "com.torravio.uci.server.fit.UCITorravio", ejb + "FitFacade"),
				device("FIT", "FITLOCAL", "com.torravio.uci.server.fit.UCITorravioLocal", "FitFacade"),
				device("FIT", "FITBATCH", "com.torravio.uci.server.fit.UCITorravioBatch", ejb.replace("#p#", "##") + "BatchFacade"),
				device("FIT", "FITSOCKET", "com.torravio.uci.server.fit.UCITorravioSocket", "#127.0.0.1#" + core + "#10"),
				"insert into tcanales values ('WEB', TIMESTAMP '2999-12-31 00:00:00', 'Detail')",
				"insert into tcanales values ('LTE', TIMESTAMP '2999-12-31 00:00:00', 'Lotes')",
				"insert into tcanales values ('XML', TIMESTAMP '2999-12-31 00:00:00', 'XML')",
				"insert into tcanales values ('TRG', TIMESTAMP '2999-12-31 00:00:00', 'Trigger')",
				"insert into tcanales values ('PC', TIMESTAMP '2999-12-31 00:00:00', 'PC')",
				device("WF1", "WF1LST", LISTENER, "S#L#*.*.*.*#" + wf1 + "#XX#0#0#0#0"),
				device("WEB", "WEBRQRS", RQRS, "S#L#*.*.*.*#" + web + "#XX#6#10#0#0"),
				device("LTE", "LTERQRS", RQRS, "S#L#*.*.*.*#" + lte + "#XX#6#10#0#0"),
				device("XML", "XMLLST", LISTENER, "S#L#*.*.*.*#" + xml + "#XX#0#0#0#0"),
				device("TRG", "TRGRQRS", RQRS, "S#L#*.*.*.*#" + trg + "#XX#6#10#0#0"),
				device("PC", "PCRQRS", RQRS, "S#L#*.*.*.*#" + pc + "#XX#6#10#0#0"),
				"insert into tcanales values ('SIF', TIMESTAMP '2999-12-31 00:00:00', 'SIF')",
				"insert into tcanales values ('WSC', TIMESTAMP '2999-12-31 00:00:00', 'WSC')",
				"insert into tcanales values ('SND', TIMESTAMP '2999-12-31 00:00:00', 'SND')",
				device("SIF", "SIFOUT", LISTENER, "S#L#*.*.*.*#" + sif + "#XX#0#0#0#0"),
				device("WSC", "WSCLST", LISTENER, "S#L#*.*.*.*#" + wsc + "#XX#0#0#0#0"),
				device("SND", "SNDRQRS", RQRS, "S#L#*.*.*.*#" + snd + "#XX#6#10#0#0"));
		// The server starts only after the rows exist; the core properties are then set on
		// CoreServer's config, keyed as subsystem.transaction.version.
		UCIServer.getInstance().start();
		CoreServer.getConfig().setProperty("09.0001.01.class", Greeting.class.getName());
		CoreServer.getConfig().setProperty("09.0001.01.param.SALUDO", "Hola");
		CoreServer.getConfig().setProperty("03.0100.01.class", Token.class.getName());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// Stops the server, then deletes only this class's channel and device rows so the shared
		// database is left for other test classes.
		UCIServer.getInstance().stop();
		UCIServerTest.sql("delete from tdispositivo where ccanal in ('FIT','WF1','WEB','LTE','XML','TRG','PC','SIF','WSC','SND')", "delete from tcanales where ccanal in ('FIT','WF1','WEB','LTE','XML','TRG','PC','SIF','WSC','SND')");
	}

	static Detail detail(String transaction) {
		// Builds a 09/<transaction>/01 request of type CON with NOMBRE "Ana", which the Greeting
		// process answers for 0001.
		Detail d = new Detail();
		d.setSubsystem("09");
		d.setTransaction(transaction);
		d.setVersion("01");
		d.setType("CON");
		d.findFieldByNameCreate("NOMBRE").setValue("Ana");
		return d;
	}

	static void useDevice(String device) throws Exception {
		// Writes the device both as a system property and into Parameters, the two places this
		// test suite uses to select a device.
		System.setProperty("torravio.device", device);
		Parameters.getConfig().setProperty("torravio.device", device);
	}

	@Test
	public void eachConnectorReachesTheCoreAndAStoppedOneAnswersItsError() throws Exception {
		for (String device : new String[] { "FITEJB", "FITLOCAL", "FITBATCH", "FITSOCKET" }) {
			useDevice(device);
			// Each device must reach the core and get the same greeting back.
			Detail reply = new TorravioSender(detail("0001")).send();
			assertEquals(device, "Hola Ana", reply.getResponse().getUserMessage());
			assertEquals(device, "0", new TorravioSender(detail("0002")).send().getResponse().getCode());
		}
		// Only the three devices in this list are stopped; a stopped device must report itself
		// disconnected and answer code 999.
		for (String device : new String[] { "FITEJB", "FITLOCAL", "FITBATCH" }) {
			useDevice(device);
			UCIServer.getInstance().getDevice("FIT", device).shutdown();
			try {
				assertFalse(device, UCIServer.getInstance().getDevice("FIT", device).isConnected());
				assertEquals(device, "999", new TorravioSender(detail("0001")).send().getResponse().getCode());
			} finally {
				// Restarts the device even when an assertion fails, so later tests still find it
				// connected.
				UCIServer.getInstance().getDevice("FIT", device).startup();
			}
		}
		// Leaves FITLOCAL selected for the tests that run next.
		useDevice("FITLOCAL");
	}

	@Test
	public void wf1SendsTheDetailXmlToTheCore() throws Exception {
		useDevice("FITEJB");
		String reply = UCIServerTest.exchange(wf1, "0", detail("0001").toXml());
		assertTrue(reply, Detail.valueOf(reply).getResponse().getUserMessage().equals("Hola Ana"));
		// The reply carries WF1 as its channel, the channel the request came in on.
		assertEquals("WF1", Detail.valueOf(reply).getChannel());
	}

	@Test
	public void detailChannelsAnswerThroughTheCore() throws Exception {
		useDevice("FITLOCAL");
		System.setProperty("uci.port", String.valueOf(web));
		PropertiesHandler.getConfig("uciclient").setProperty("uci.port", String.valueOf(web));
		Detail reply = UCIClient.send(detail("0001"));
		assertEquals("Hola Ana", reply.getResponse().getUserMessage());
		// The WEB channel leaves a logs/WEB directory behind as evidence that it logged the
		// exchange.
		assertTrue(new File("logs/WEB").isDirectory());

		PropertiesHandler.getConfig("uciclient").setProperty("uci.port", String.valueOf(lte));
		Detail lote = detail("0001");
		// LTE answers a request of type LOTETRN, while the plain CON request in the next lines is
		// refused with code UCIERR.
		lote.setType("LOTETRN");
		assertEquals("Hola Ana", UCIClient.send(lote).getResponse().getUserMessage());
		Detail refused = UCIClient.send(detail("0001"));
		assertEquals(refused.getResponse().getUserMessage(), "UCIERR", refused.getResponse().getCode());

		PropertiesHandler.getConfig("uciclient").setProperty("uci.port", String.valueOf(pc));
		Detail si = detail("0002");
		si.findFieldByNameCreate("ACTIVO").setValue("SI");
		// The PC channel hands back the ACTIVO value "SI" as "S".
		assertEquals("S", UCIClient.send(si).findFieldByName("ACTIVO").getValue());

		Detail pwd = detail("0003");
		pwd.setPassword("clave");
		pwd.findFieldByNameCreate("PWDNUEVA").setValue("nueva");
		// Password echoes PWDNUEVA, so the assertion shows that with uci.channel.xml.password on,
		// the XML channel delivers the field encrypted with Decrypt.
		CoreServer.getConfig().setProperty("09.0003.01.class", Password.class.getName());
		Parameters.getConfig().setProperty("uci.channel.xml.password", "true");
		System.setProperty("uci.channel.xml.password", "true");
		try {
			GeneralResponse answer = Detail.valueOf(UCIServerTest.exchange(xml, "0", pwd.toXml())).getResponse();
			assertEquals("OK", answer.getCode());
			assertEquals(new com.torravio.common.crypto.Decrypt().encrypt("nueva"), answer.getUserMessage());
		} finally {
			System.clearProperty("uci.channel.xml.password");
		}
		// the Listener keeps one client: wait until it has dropped the previous connection
		for (int i = 0; i < 50 && UCIServer.getInstance().getDevice("XML", "XMLLST").isConnected(); i++) {
			Thread.sleep(100);
		}
		// Text that is not a Detail XML is answered with code 999 instead of dropping the
		// connection.
		assertTrue(UCIServerTest.exchange(xml, "0", "no es xml").contains("code=\"999\""));

		// the ATM client pings channel TRG on port 30000 of uci.atm.host
		assertTrue((String) Class.forName("UCIATMClient").getMethod("call").invoke(null), ((String) Class.forName("UCIATMClient").getMethod("call").invoke(null)).contains("code=\"0\""));
	}

	@Test
	public void sifSendsTheDetailXmlToTheCoreAndAnswersOnSifout() throws Exception {
		useDevice("FITEJB");
		assertEquals("Hola Ana", Detail.valueOf(UCIServerTest.exchange(sif, "0", detail("0001").toXml())).getResponse().getUserMessage());
	}

	static UCIMessage message(String channel, String device, SendType type, String id, Serializable data) {
		UCIMessage m = new UCIMessage();
		m.setChannel(channel);
		m.setDevice(device);
		m.setType(type.getCode());
		m.setMessageId(id);
		m.setData(data);
		m.setTimeout(5);
		return m;
	}

	@Test
	public void wscDeliversThePeerAnswerToTheWaitingSend() throws Exception {
		// Client-side framing properties, so the fake peer reads and writes in the same framing as
		// the WSC listener.
		Properties props = TCPUtil.getInstance().processParametersTCP("C#T#127.0.0.1#" + wsc + "#XX#0#0#0#0");
		try (Socket peer = new Socket("127.0.0.1", wsc)) {
			// Pause after connecting, before the message is sent through SND to the WSC channel.
			Thread.sleep(300);
			new Thread(() -> {
				try {
					String rq = (String) TCPUtil.getInstance().read(peer.getInputStream(), props);
					// The peer keeps the message id in front of ':' and replaces the rest, so
					// "M1:hola" comes back as "M1:adios".
					TCPUtil.getInstance().write(peer.getOutputStream(), rq.split(":")[0] + ":adios", props);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}).start();
			PropertiesHandler.getConfig("uciclient").setProperty("uci.port", String.valueOf(snd));
			// A REQUEST sent through SND to WSCLST blocks until the peer's answer comes back as
			// the reply.
			UCIMessage reply = (UCIMessage) UCIClient.sendSerializable(message("WSC", "WSCLST", SendType.REQUEST, "M1", "M1:hola"));
			assertEquals("M1:adios", reply.getData());
		}
	}

	@Test
	public void sndRoutesADetailThroughUcitsp() throws Exception {
		// a message left unanswered (not a UCIMessage) frees its connection, so the later ones are served
		for (int i = 0; i < 11; i++) {
			try {
				UCIClient.send("x", "127.0.0.1", snd, 5);
				// fail() makes sure every one of the 11 sends ends in EOFException instead of a
				// reply.
				fail();
			} catch (EOFException e) {
			}
		}
		PropertiesHandler.getConfig("uciclient").setProperty("uci.port", String.valueOf(snd));
		// A ROUTE message with a Detail is passed to FITLOCAL, and the answered Detail comes back
		// as the reply data.
		UCIMessage reply = (UCIMessage) UCIClient.sendSerializable(message("FIT", "FITLOCAL", SendType.ROUTE, "M2", detail("0001")));
		assertEquals("Hola Ana", ((Detail) reply.getData()).getResponse().getUserMessage());
		reply = (UCIMessage) UCIClient.sendSerializable(message("FIT", "FITLOCAL", SendType.ROUTE, "M3", "no es Detail"));
		// A ROUTE payload that is not a Detail comes back with an Exception as its data.
		assertTrue(String.valueOf(reply.getData()), reply.getData() instanceof Exception);
	}

	@Test
	public void javaObjectDevicesReadOnlyTheClassesTheProjectSends() throws Exception {
		useDevice("FITLOCAL");
		PropertiesHandler.getConfig("uciclient").setProperty("uci.port", String.valueOf(trg));
		Detail d = detail("0001");
		d.setAccountingDate(java.sql.Date.valueOf("2026-12-17"));
		d.findFieldByNameCreate("MONTO").setValue(new java.math.BigDecimal("12.50"));
		// A Detail carrying a java.sql.Date and a BigDecimal field is accepted by the TRG device
		// and answered with code 0.
		assertTrue(((String) UCIClient.sendSerializable(d)).contains("code=\"0\""));
		try {
			// A java.io.File is not among the accepted classes, so the exchange must end in an
			// IOException.
			UCIClient.sendSerializable(new File("x"));
			fail();
		} catch (java.io.IOException e) {
		}
	}

	@Test
	public void wsBeanSendsADetailThroughFitClientAndOtherTextThroughUciClient() throws Exception {
		PropertiesHandler.getConfig("fitclient").setProperty("fitclient.port", String.valueOf(core));
		assertEquals("Hola Ana", Detail.valueOf(new UCIWSBean().processXML(detail("0001").toXml())).getResponse().getUserMessage());
		PropertiesHandler.getConfig("uciclient").setProperty("uci.port", String.valueOf(trg));
		assertTrue(new UCIWSBean().processXML("<MSG>x1</MSG>").contains("code=\"0\""));
	}

	@Test
	public void tokenRequesterFormatsTheCoreAnswer() throws Exception {
		useDevice("FITLOCAL");
		PropertiesHandler.getConfig("uciclient").setProperty("uci.port", String.valueOf(web));
		// getTokenFromHB carries no RUC value, so string concatenation in Token gives "Tnull"; an
		// unknown user gets NOTOKEN after the core's code and message.
		assertEquals("0|OK|Tnull", new TokenRequester().getTokenFromHB("ANA"));
		assertEquals("0|OK|T1790", new TokenRequester().getTokenFromOB("ANA", "1790"));
		assertEquals("TOK01|Usuario no registrado|NOTOKEN", new TokenRequester().getTokenFromHB("LUIS"));
	}
}
