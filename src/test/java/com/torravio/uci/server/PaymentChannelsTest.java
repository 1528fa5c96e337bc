/*
 * Starts a UCIServer from the payment example script and drives its SPG, BNT, SPX, MDN, SIA and
 * TPR channels over plain TCP, checking the exact reply frames. Every listener is moved to its own
 * free port, and a FIT channel served in process by FITLOCAL stands for the core. startServer
 * writes all database rows before the server starts, because start reads them. It registers
 * Balances for transaction 09.0300.01 only after start. send waits until a listener has dropped
 * its previous client, since all tests share one server and its listeners. Tests that stop a
 * device or change a parameter restore it in finally, so the other tests find it running in
 * whatever order JUnit runs them.
 */
package com.torravio.uci.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.facade.ejb.CoreServer;
import com.torravio.uci.core.fit.TorravioSender;
import com.torravio.uci.core.fit.uci.DetailProcess;

import com.torravio.uci.client.DeviceAddress;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.server.sender.MessageSender;
import com.torravio.uci.server.sender.SendType;
import com.torravio.uci.core.fit.uci.monitor.TCPUtil;

import java.net.Socket;
import java.time.LocalDate;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The payment network channels of example/payment-example.sql on the real server and the core stand-in. */
public class PaymentChannelsTest {

	/**
	 * Listener ports, one per channel. startServer sets them before the SQL runs, because each
	 * port is written into its device's parameter string, and the tests and send read them
	 * afterwards.
	 */
	static int spg, bnt, spx, mdn, wsc, sia, tpr;

	/** The core's balance process for 09/0300/01: the balances of the account. */
	public static class Balances extends DetailProcess {
		/**
		 * Sets the two balance fields and reports success. The BNT test sees these values again as
		 * the first two signed 12-digit balances, 000000012550+ and 000000013000+.
		 */
		public boolean process() {
			detail.findFieldByNameCreate("SALDODISPONIBLE").setValue("12550");
			detail.findFieldByNameCreate("SALDOCONTABLE").setValue("13000");
			return true;
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// Every channel needs a distinct port before the script runs. Two listeners on one port
		// could not both bind.
		spg = UCIServerTest.freePort();
		bnt = UCIServerTest.freePort();
		spx = UCIServerTest.freePort();
		mdn = UCIServerTest.freePort();
		wsc = UCIServerTest.freePort();
		sia = UCIServerTest.freePort();
		tpr = UCIServerTest.freePort();
		// DB_CLOSE_DELAY=-1 keeps the named in-memory H2 database alive after its last connection
		// closes. The other test classes use the same URL, so they see the same database.
		System.setProperty("uci.db.url", "jdbc:h2:mem:uciserver;DB_CLOSE_DELAY=-1");
		System.setProperty("uci.http.port", String.valueOf(UCIServerTest.freePort()));
		// The script creates the payment channels, and each update rebinds one listener to its
		// port. The WSC channel and its listener, and FIT with FITLOCAL, are added here because
		// the script does not create them.
		UCIServerTest.sql("RUNSCRIPT FROM 'example/payment-example.sql'",
				"update tdispositivo set parametros = 'S#L#*.*.*.*#" + spg + "#XX#0#0#0#0' where cdispositivo = 'SPGLISTENER'",
				"update tdispositivo set parametros = 'S#L#*.*.*.*#" + bnt + "#XX#0#0#0#0' where cdispositivo = 'BNTLISTENER'",
				"update tdispositivo set parametros = 'S#L#*.*.*.*#" + spx + "#XX#0#0#0#0' where cdispositivo = 'SPXLISTENER'",
				"update tdispositivo set parametros = 'S#L#*.*.*.*#" + mdn + "#XX#0#0#0#0' where cdispositivo = 'MDNLISTENER'",
				"update tdispositivo set parametros = 'S#L#*.*.*.*#" + sia + "#XX#0#0#0#0' where cdispositivo = 'SIAINTELLER'",
				"update tdispositivo set parametros = 'S#L#*.*.*.*#" + tpr + "#XX#0#0#0#0' where cdispositivo = 'TPRLISTENER'",
				"insert into tcanales values ('WSC', TIMESTAMP '2999-12-31 00:00:00', 'WSC')",
				CoreConnectorsTest.device("WSC", "WSCLISTENER", CoreConnectorsTest.LISTENER, "S#L#*.*.*.*#" + wsc + "#XX#0#0#0#0"),
				"insert into tcanales values ('FIT', TIMESTAMP '2999-12-31 00:00:00', 'Central')",
				CoreConnectorsTest.device("FIT", "FITLOCAL", "com.torravio.uci.server.fit.UCITorravioLocal", "FitFacade"));
		CoreConnectorsTest.useDevice("FITLOCAL");
		// Must follow the SQL, since starting reads the channel and device rows.
		UCIServer.getInstance().start();
		// Set after start. The key is built from subsystem, transaction and version, so the core
		// runs Balances for 09/0300/01.
		CoreServer.getConfig().setProperty("09.0300.01.class", Balances.class.getName());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// The server is stopped before its rows are deleted. The deletes clear the channels and
		// devices of this class and empty the structure and mapping tables, so other classes on
		// the shared in-memory database start without them.
		UCIServer.getInstance().stop();
		UCIServerTest.sql("delete from tdispositivo where ccanal in ('FIT','SPG','BNT','SPX','MDN','WSC','SIA','TPR')", "delete from tcanales where ccanal in ('FIT','SPG','BNT','SPX','MDN','WSC','SIA','TPR')",
				"delete from testructuramensajecampos", "delete from testructuramensaje", "delete from tmapeocampoorigen", "delete from tmapeodestino");
	}

	/** An SPG request frame: type, header, FI, terminal, sequence, message sequence, transaction, stand-in code, account, frame id, agency, cashier, validation, TX0 code, amount, forward. */
	static String spgFrame(String type, String sequence, String forward) {
		// The fields are fixed width. With these arguments the frame is 82 characters: the TX0
		// code sits at offsets 64 to 69, the amount at 69 to 81, and forward at 81. The tests
		// index these offsets directly, so widening any piece shifts them.
		return type + "PH01" + "0010" + "0020" + sequence + "000001" + "0481+" + "0000" + "1234567890" + "TA053" + "0001" + "0002" + "000777" + "00489" + "000000012550" + forward;
	}

	/** A frame to the SPG listener, which keeps one client: waits until it has dropped the previous one. */
	static String send(String frame) throws Exception {
		return send("SPG", spg, frame);
	}

	static String send(String channel, int port, String frame) throws Exception {
		// Polls at most 50 times, 100 ms apart, which is about 5 s, while the listener reports a
		// connected client. After that it sends anyway without failing.
		for (int i = 0; i < 50 && UCIServer.getInstance().getDevice(channel, channel + "LISTENER").isConnected(); i++) {
			Thread.sleep(100);
		}
		return UCIServerTest.exchange(port, "0", frame);
	}

	@Test
	public void spgAcknowledgesArAndAnswersPaymentsStoringTheExchange() throws Exception {
		// The acknowledgement turns AR into AC and status 0200 into 0000, and echoes the 26 zeros
		// of padding. The next line shows that a frame without padding gets a reply without it.
		String ar = "AR24000000166+0200" + "0".repeat(26);
		assertEquals("AC24000000166+0000" + "0".repeat(26), send(ar));
		assertEquals("AC24000000166+0000", send("AR24000000166+0200"));

		// The first frame with sequence 000123 goes to the core and is stored, which the forward
		// frame and the monitor query below rely on.
		String reply = send(spgFrame("TR", "000123", "0"));
		// The reply repeats the request's first 69 characters with type TC, then eight zeros at
		// offsets 69 to 77.
		assertTrue(reply, reply.startsWith("TCPH01001000200001230000010481+00001234567890TA053000100020007770048900000000"));
		assertTrue(reply, reply.endsWith("0000TRANSACCION REALIZADA CORRECTAMENTE     "));

		// already stored and flagged FORWARD "1": answered from the request, without the core
		String forward = send(spgFrame("XR", "000123", "1"));
		// Nothing but blanks may follow offset 77, because the reply is built from the request and
		// not from the core.
		assertTrue(forward, forward.startsWith("XCPH01") && forward.substring(77).trim().isEmpty());
		// a reversal answers the original transaction code, TX0 minus 8
		assertEquals("00481", forward.substring(64, 69));

		// the monitor shows the stored frame, its structure and the parser's print
		Detail monitor = new Detail();
		monitor.setSubsystem("10");
		monitor.setTransaction("0020");
		monitor.setVersion("01");
		monitor.setType("CON");
		monitor.findFieldByNameCreate("CANAL").setValue("SPG");
		// Today's date, so the query finds the exchange stored during this run.
		monitor.findFieldByNameCreate("FECHA").setValue(LocalDate.now().toString());
		// Selects sequence 000123. The record returned holds the later XR frame, not the TR frame
		// sent first with the same sequence.
		monitor.findFieldByNameCreate("MENSAJE").setValue("000123");
		Table t = new Table("TCONSULTAREPORTEPARAMETROS", "TCONSULTAREPORTEPARAMETROS");
		Record r = new Record(0);
		// Empty fields name what the reply must fill. send returns a detail whose record 0 carries
		// their values.
		r.findFieldByNameCreate("MENSAJE");
		r.findFieldByNameCreate("ESTRUCTURA");
		r.findFieldByNameCreate("DETALLE");
		t.addRecord(r);
		monitor.addTable(t);
		Record shown = new TorravioSender(monitor).send().findTableByName("TCONSULTAREPORTEPARAMETROS").findRecordByNumber(0);
		assertEquals(spgFrame("XR", "000123", "1"), shown.findFieldByName("MENSAJE").getValue());
		assertEquals("SPG", shown.findFieldByName("ESTRUCTURA").getValue());
		// The parser's print names the frame's account field and its value.
		assertTrue(String.valueOf(shown.findFieldByName("DETALLE").getValue()).contains("TRANS-ACC-NBR=1234567890"));
	}

	@Test
	public void spgAnswersTheCoreErrorInAnFcFrame() throws Exception {
		// With FITLOCAL down the core cannot be reached. It is restarted in finally so the tests
		// that need the core still work.
		UCIServer.getInstance().getDevice("FIT", "FITLOCAL").shutdown();
		try {
			String reply = send(spgFrame("FR", "000124", "0"));
			// An error reply has type FC and carries 0999 at offsets 69 to 73, where a successful
			// reply has zeros.
			assertTrue(reply, reply.startsWith("FCPH01") && reply.substring(69, 73).equals("0999"));
		} finally {
			UCIServer.getInstance().getDevice("FIT", "FITLOCAL").startup();
		}
	}

	@Test
	public void bntAcknowledgesCrAndAnswersATransactionWithItsBalances() throws Exception {
		assertEquals("AC0001000200030004+" + "0000#\"000000000000000000", send("BNT", bnt, "CR0001000200030004+0000009999"));
		// 68 characters. The expected reply echoes the header, then gives 04, status 0000 and four
		// signed 12-digit balances (the two Balances sets, then two zeros), then ends with the
		// request's last two fields.
		String frame = "TR" + "PH01" + "0010" + "0020" + "000321" + "000001" + "0429+" + "1234567890" + "000000010000" + "0042" + "9876543210" + "0";
		assertEquals("TCPH01" + "00100020000321000001" + "0429+" + "04" + "0000" + "000000012550+" + "000000013000+" + "000000000000+" + "000000000000+" + "0042" + "9876543210",
				send("BNT", bnt, frame));
		// a frame too short for its fields (45 characters: length 0x002D, then the frame) is refused
		for (int i = 0; i < 50 && UCIServer.getInstance().getDevice("BNT", "BNTLISTENER").isConnected(); i++) {
			Thread.sleep(100);
		}
		try (Socket s = new Socket("127.0.0.1", bnt)) {
			s.setSoTimeout(3000);
			// Only 45 of the frame's 68 characters are sent. The cut falls inside the amount,
			// after the account.
			s.getOutputStream().write(("\0-" + frame.substring(0, 45)).getBytes("ISO-8859-1"));
			// A refusal shows either as end of stream, read returning -1, or as no data within the
			// 3 s timeout, which the catch swallows. Both outcomes pass.
			assertEquals(-1, s.getInputStream().read());
		} catch (java.net.SocketTimeoutException refused) {
			// no answer
		}
	}

	@Test
	public void spxAnswersAnXmlPaymentInXml() throws Exception {
		// The expected reply renames the root to SPXR and echoes gen and cab. In tra it keeps
		// tra_cuenta but replaces value and forward with the two error codes and the message.
		String frame = "<SPX><gen><gen_canal>CAJ</gen_canal><gen_fecha>20261217</gen_fecha></gen><cab><cab_secuencia>900001</cab_secuencia><cab_terminal>T1</cab_terminal></cab>"
				+ "<tra><tra_cuenta>1234567890</tra_cuenta><tra_valor>125.50</tra_valor><tra_forward>0</tra_forward></tra></SPX>";
		assertEquals("<SPXR><gen><gen_canal>CAJ</gen_canal><gen_fecha>20261217</gen_fecha></gen><cab><cab_secuencia>900001</cab_secuencia><cab_terminal>T1</cab_terminal></cab>"
				+ "<tra><tra_cuenta>1234567890</tra_cuenta><tra_error_global>0</tra_error_global><tra_error_transaccion>0000</tra_error_transaccion>"
				+ "<tra_mensaje>TRANSACCION REALIZADA CORRECTAMENTE</tra_mensaje></tra></SPXR>", send("SPX", spx, frame));
	}

	/**
	 * Sets both the system property and the Parameters config, so code that reads either one sees
	 * the value.
	 */
	static void setParameter(String key, String value) throws Exception {
		System.setProperty(key, value);
		Parameters.getConfig().setProperty(key, value);
	}

	@Test
	public void mdnAnswers0200With0210AndWithTheCardCheckPutsARefusalInField39() throws Exception {
		// Both ids are 4 characters and the card is padded to 37. The reply swaps the two ids and
		// turns 0200 into 0210. It keeps the fields up to 1217, then adds the 2-character response
		// code and the terminal, leaving out the card and the PIN block.
		String frame = "M" + "0001" + "0002" + "0200" + "000000" + "000000010000" + "000001" + "120000" + "1217" + String.format("%-37s", "4111111111111111=2512") + "TERM0001"
				+ "ABCDEF0123456789";
		String answer = "M" + "0002" + "0001" + "0210" + "000000" + "000000010000" + "000001" + "120000" + "1217";
		assertEquals(answer + "00" + "TERM0001", send("MDN", mdn, frame));
		// Framing properties for the test's side of the WSC connection, used with TCPUtil read and
		// write on the peer socket.
		Properties props = TCPUtil.getInstance().processParametersTCP("C#T#127.0.0.1#" + wsc + "#XX#0#0#0#0");
		setParameter("wsclient.start", "true");
		// The test plays the card-check service by connecting to the WSC listener. The 300 ms
		// sleep gives the server time to register the connection before the check is used.
		try (Socket peer = new Socket("127.0.0.1", wsc)) {
			Thread.sleep(300);
			// the card/PIN check: "card:pin" in, "card:code" out; only PIN ABCDEF0123456789 is right
			new Thread(() -> {
				try {
					// Answers exactly two requests, one for each checked send below.
					for (int i = 0; i < 2; i++) {
						String[] rq = ((String) TCPUtil.getInstance().read(peer.getInputStream(), props)).split(":");
						// rq[0] is the card and rq[1] the PIN. The answer code is 00 for the known
						// PIN and 55 for any other.
						TCPUtil.getInstance().write(peer.getOutputStream(), rq[0] + ":" + ("ABCDEF0123456789".equals(rq[1]) ? "00" : "55"), props);
					}
				} catch (Exception e) {
					// An exception ends only this helper thread. The test then sees a missing or
					// wrong answer.
					throw new RuntimeException(e);
				}
			}).start();
			assertEquals(answer + "00" + "TERM0001", send("MDN", mdn, frame));
			// The same frame with another PIN gets 55 in the response-code position.
			assertEquals(answer + "55" + "TERM0001", send("MDN", mdn, frame.replace("ABCDEF0123456789", "0000000000000000")));
		} finally {
			setParameter("wsclient.start", "false");
		}
	}

	@Test
	public void siaAndTprRepliesReachTheSendWaitingForTheirIdentifier() throws Exception {
		// Each case gives channel, device, identifier and the reply format. SIA pads the
		// identifier to 40 characters, while TPR uses it as it is.
		String[][] cases = { { "SIA", "SIAINTELLER", "TRX000123", "%-40s" }, { "TPR", "TPRLISTENER", "TPR0000001", "%s" } };
		for (String[] c : cases) {
			int port = "SIA".equals(c[0]) ? sia : tpr;
			Properties props = TCPUtil.getInstance().processParametersTCP("C#T#127.0.0.1#" + port + "#XX#0#0#0#0");
			try (Socket peer = new Socket("127.0.0.1", port)) {
				// With a 10 s read timeout, a message that never arrives fails the test instead of
				// hanging it.
				peer.setSoTimeout(10000);
				Thread.sleep(300);
				MessageSender sender = new MessageSender("CONSULTA " + c[2], c[2], new DeviceAddress(c[0], c[1]), 5, SendType.REQUEST);
				// send puts the request on the device, where the peer reads it. receive then
				// returns the reply whose identifier matches the one this sender gave.
				sender.send();
				assertEquals("CONSULTA " + c[2], TCPUtil.getInstance().read(peer.getInputStream(), props));
				String reply = String.format(c[3], c[2]) + " RESPUESTA";
				TCPUtil.getInstance().write(peer.getOutputStream(), reply, props);
				assertEquals(reply, sender.receive());
				if ("SIA".equals(c[0])) {
					// a reply nobody waits for is echoed to the device
					String stray = String.format("%-40s", "TRX999") + " SIN ESPERA";
					TCPUtil.getInstance().write(peer.getOutputStream(), stray, props);
					assertEquals(stray, TCPUtil.getInstance().read(peer.getInputStream(), props));
				}
			}
		}
	}
}
