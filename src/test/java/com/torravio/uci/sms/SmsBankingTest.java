/*
 * Integration tests that start the server once for the whole class and check SMS handling end to
 * end against two in-memory H2 databases filled from the example scripts. Each emulated modem port
 * is a subfolder of a temporary directory. A test drops an incoming message into the port's
 * entrada folder and reads the answers back from its enviados folder. The devices work on their
 * own threads, so tests poll with deadlines instead of waiting on a result. All tests share the
 * same databases and modem folders, so messages and rows left by one test are visible to the
 * others.
 */
package com.torravio.uci.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torravio.common.conectivity.HbSession;
import com.torravio.common.conectivity.HbSessionAuxiliar;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.uci.server.UCIServer;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.Serializable;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.h2.tools.RunScript;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Starts the real server with example/sms-example.sql (two stand-in modems) over in-memory databases. */
public class SmsBankingTest {

	/**
	 * Number whose answers the first test expects to carry JUAN PEREZ's data.
	 */
	private static final String CLIENT = "+593991234567";
	/**
	 * Root of the modem folders: each port has an entrada folder for incoming messages and an
	 * enviados folder for sent ones.
	 */
	private static File modem;

	@BeforeClass
	public static void startServer() throws Exception {
		modem = Files.createTempDirectory("modem").toFile();
		System.setProperty("javax.comm.modem.dir", modem.getPath());
		// DB_CLOSE_DELAY=-1 keeps an H2 in-memory database alive after its last connection closes,
		// so the data loaded by runScript is still there when the server connects.
		System.setProperty("uci.db.url", "jdbc:h2:mem:smsuci;DB_CLOSE_DELAY=-1");
		System.setProperty("uci.auxiliar.db.url", "jdbc:h2:mem:smsaux;DB_CLOSE_DELAY=-1");
		// Port 0 lets the operating system pick a free port; the socket is closed before the
		// server binds, so the port is only very likely still free.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("uci.http.port", String.valueOf(s.getLocalPort()));
		}
		HbSession.getInstance();
		HbSessionAuxiliar.getInstance();
		// Script paths are relative to the working directory.
		runScript("jdbc:h2:mem:smsuci", "example/sms-example.sql");
		runScript("jdbc:h2:mem:smsaux", "example/auxiliar-example.sql");
		UCIServer.getInstance().start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		UCIServer.getInstance().stop();
	}

	/**
	 * Runs an H2 script file against the database at the given URL.
	 */
	static void runScript(String url, String script) throws Exception {
		try (Connection con = DriverManager.getConnection(url, "sa", ""); Reader in = new FileReader(script)) {
			RunScript.execute(con, in);
		}
	}

	/**
	 * Runs one statement on the main database, for example to rename a table so the server's
	 * queries fail.
	 */
	static void sql(String statement) throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:smsuci", "sa", "")) {
			con.createStatement().execute(statement);
		}
	}

	/** The messages a modem sent, as {phone, text}, in the order sent. */
	static List<String[]> sent(String port) throws Exception {
		List<String[]> l = new ArrayList<String[]>();
		// a message being written is a hidden .tmp file until it is complete
		String[] names = new File(modem, port + "/enviados").list((folder, name) -> !name.startsWith("."));
		Arrays.sort(names);
		for (String name : names) {
			// The first line is the phone and the rest is the text, with the trailing newline
			// trimmed; sent("") reads the enviados folder at the root of the modem folder.
			String[] sms = new String(Files.readAllBytes(new File(modem, port + "/enviados/" + name).toPath()), StandardCharsets.UTF_8).split("\n", 2);
			l.add(new String[] { sms[0], sms[1].trim() });
		}
		return l;
	}

	static void receive(String file, String phone, String text) throws Exception {
		File tmp = new File(modem, "ttyACM0/entrada/." + file);
		Files.write(tmp.toPath(), (phone + "\n" + text + "\n").getBytes(StandardCharsets.UTF_8));
		// The rename makes the complete message appear at once; the assert matters because a
		// failed rename would leave it hidden and never read.
		assertTrue(tmp.renameTo(new File(modem, "ttyACM0/entrada/" + file)));
	}

	@Test
	public void eachSmsIsReadDeletedAndAnsweredWithTheClientsData() throws Exception {
		// Lower-case "saldos" from the client, a movements request for one account, an unknown
		// word that gets the help text, and "SALDOS" from a number with no client.
		receive("1.txt", CLIENT, "saldos");
		receive("2.txt", CLIENT, "MOVIMIENTOS 1001001");
		receive("3.txt", CLIENT, "hola");
		receive("4.txt", "+593990000000", "SALDOS");
		long end = System.currentTimeMillis() + 30000;
		// Waits up to 30 s for the server to delete every read message from entrada.
		while (new File(modem, "ttyACM0/entrada").list().length > 0 && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		// Extra time for answers still being written after the last file has left entrada.
		Thread.sleep(1000);
		List<String[]> answers = new ArrayList<String[]>();
		for (String[] sms : sent("ttyACM0")) {
			// Drops messages to 099 numbers, which other tests send through the same port.
			if (!sms[0].startsWith("099")) {
				answers.add(sms);
			}
		}
		// balances, movements (two SMS) and help; the unknown number gets no answer
		assertEquals(4, answers.size());
		for (String[] sms : answers) {
			assertEquals(CLIENT, sms[0]);
		}
		// The two accounts may come in either order, and the second one shows 250.75.
		assertTrue(answers.get(0)[1], answers.get(0)[1].matches("Estimado\\(a\\) JUAN PEREZ: Cta 100100[12]: .*\\. Cta 100100[12]: .*250.75\\. Gracias.*"));
		// the movements answer is longer than one SMS: the last five moves, without the retained one
		String moves = answers.get(1)[1] + " " + answers.get(2)[1];
		assertTrue(moves, moves.contains("RETIRO -100.00.") && moves.contains("PAGO PRESTAMO -120.00.") && moves.contains("RETIRO -30.00. Saldo final"));
		// Neither amount may appear in the answer.
		assertFalse(moves, moves.contains("+500.00") || moves.contains("-200.00"));
		// The help text is read from the smsMessages properties under sms.help.
		assertEquals(new PropertiesHandler("smsMessages").getStringValue("sms.help"), answers.get(3)[1]);
	}

	@Test
	public void sendSmsTaskSendsThroughTheOnlineDevicesInTurn() throws Exception {
		// Each line is phone|text.
		File file = File.createTempFile("sms", ".txt");
		// a word longer than a piece of text for the modem, then another word
		String longWord = "0992222222|Segundo aviso en https://www.bancoejemplo.com.ec/pagos/2024 hoy";
		Files.write(file.toPath(), ("0991111111|Primer aviso\n" + longWord + "\n0993333333|Tercer aviso\n").getBytes(StandardCharsets.UTF_8));
		// the first run finds no device list (the query fails): it fails, and the next run reads the list again
		sql("ALTER TABLE TDISPOSITIVO RENAME TO TDISPOSITIVO_X");
		try {
			// The failed run must not report a count of sent messages.
			assertFalse(String.valueOf(UCIServer.runTask("com.torravio.uci.core.tasks.SendSMS", file.getPath())).endsWith("SMS enviados"));
		} finally {
			// The table is restored even if the assert fails, because later runs and tests need
			// it.
			sql("ALTER TABLE TDISPOSITIVO_X RENAME TO TDISPOSITIVO");
		}
		assertEquals("3 SMS enviados", UCIServer.runTask("com.torravio.uci.core.tasks.SendSMS", file.getPath()));
		// the two devices in turn, then the first again: A, B, A
		List<String> first = new ArrayList<String>();
		List<String> second = new ArrayList<String>();
		for (String[] sms : sent("ttyACM0")) {
			first.add(sms[0] + "|" + sms[1]);
		}
		for (String[] sms : sent("ttyACM1")) {
			second.add(sms[0] + "|" + sms[1]);
		}
		// Which device goes first is not fixed, so the device holding the long message is taken as
		// the second one, and the other must hold the first and third messages.
		List<String> a = first.contains(longWord) ? second : first;
		List<String> b = a == first ? second : first;
		assertTrue(a.toString(), a.contains("0991111111|Primer aviso") && a.contains("0993333333|Tercer aviso"));
		assertTrue(b.toString(), b.contains(longWord));
	}

	@Test
	public void pollingGoesOnAfterAModemErrorAndASendThroughAStoppedDeviceFails() throws Exception {
		// a device of its own; its first poll fails on an entry of entrada that is not a message
		File entrada = new File(modem, "ttyUSB9/entrada");
		// A directory named like a message makes this port's first poll fail.
		assertTrue(new File(entrada, "1.txt").mkdirs());
		UCISMS device = new UCISMS();
		device.init("COM", "SMS9", "/dev/ttyUSB9", "SMS", "0");
		device.setParameters("/dev/ttyUSB9");
		// Gives polling time to meet the bad entry before it is removed.
		Thread.sleep(7000);
		assertTrue(new File(entrada, "1.txt").delete());
		Files.write(new File(entrada, ".2.txt").toPath(), (CLIENT + "\nhola\n").getBytes(StandardCharsets.UTF_8));
		assertTrue(new File(entrada, ".2.txt").renameTo(new File(entrada, "2.txt")));
		long end = System.currentTimeMillis() + 30000;
		// An answer to the later message shows that polling went on after the error.
		while (sent("ttyUSB9").isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		List<String[]> answers = sent("ttyUSB9");
		assertEquals(1, answers.size());
		assertEquals(new PropertiesHandler("smsMessages").getStringValue("sms.help"), answers.get(0)[1]);
		device.shutdown();
		// Input count before the failed send; it must not change.
		int count = device.getInputCount();
		Map<String, String> sms = new HashMap<String, String>();
		sms.put("phone", CLIENT);
		sms.put("msg", "Aviso");
		try {
			device.sendMessage((Serializable) sms, new Properties());
			fail("el envio por un dispositivo detenido no fallo");
		} catch (Exception e) {
			assertEquals(count, device.getInputCount());
		}
	}

	@Test
	public void aModemThreadSendsItsMessages() throws Exception {
		Map<String, String> sms = new HashMap<String, String>();
		sms.put("0994444444", "Aviso del hilo");
		// The map goes from phone to text; the thread sends through port ttyUSB8.
		new ComunicationToCellPhone("/dev/ttyUSB8", sms).start();
		File enviados = new File(modem, "ttyUSB8/enviados");
		long end = System.currentTimeMillis() + 20000;
		// exists() is checked first because sent() sorts the result of File.list, which is null
		// for a missing folder, and that would throw.
		while (!(enviados.exists() && sent("ttyUSB8").size() > 0) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		List<String[]> messages = sent("ttyUSB8");
		assertEquals(1, messages.size());
		assertEquals("0994444444|Aviso del hilo", messages.get(0)[0] + "|" + messages.get(0)[1]);
	}

	@Test
	public void notifyDueLoansSendsOneSmsPerOverdueLoan() throws Exception {
		// MARIA LOPEZ has a second overdue loan
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:smsaux", "sa", "")) {
			// Adds a second account, 0600005, for person 1002 with one overdue installment of
			// 35.00 in the auxiliary database.
			for (String sql : new String[] { "insert into tcuenta values ('0600005', 2, TIMESTAMP '2999-12-31 00:00:00', 'MARIA LOPEZ', 'USD', '06', '004', 'NOR')",
					"insert into tcuentaspersona values ('0600005', 2, 1002, 'DEU', TIMESTAMP '2999-12-31 00:00:00')",
					"insert into tcuotasprestamo values ('0600005', 1, DATE '2009-06-10', 35.00)" }) {
				con.createStatement().execute(sql);
			}
		}
		// The task reports an empty string on success.
		assertEquals("", UCIServer.runTask("com.torravio.uci.core.tasks.NotifyDueLoans", ""));
		List<String[]> sms = sent("");
		// One message for JUAN PEREZ's loan and two for MARIA LOPEZ, one per overdue loan.
		assertEquals(3, sms.size());
		String all = sms.get(0)[0] + ":" + sms.get(0)[1] + "|" + sms.get(1)[0] + ":" + sms.get(1)[1] + "|" + sms.get(2)[0] + ":" + sms.get(2)[1];
		assertTrue(all, all.contains("0991234567:Estimado(a) JUAN PEREZ, le recordamos que su Cr\u00e9dito 0600001 tiene Cuota(s) Vencidas por 361.50 USD"));
		assertTrue(all, all.contains("0987654321:Estimado(a) MARIA LOPEZ, le recordamos que su Cr\u00e9dito 0600002 tiene Cuota(s) Vencidas por 80.00 USD"));
		assertTrue(all, all.contains("0987654321:Estimado(a) MARIA LOPEZ, le recordamos que su Cr\u00e9dito 0600005 tiene Cuota(s) Vencidas por 35.00 USD"));
	}

	@Test
	public void utilSmsRunsTheEnviarsmsCommand() throws Exception {
		// ENVIARSMS_DIR must be set; if it is not, new File(null) throws a NullPointerException.
		File dir = new File(System.getenv("ENVIARSMS_DIR"));
		// nanoTime makes the text unique, so files left by earlier runs cannot match.
		String text = "Clave temporal " + System.nanoTime();
		UtilSMS.enviarMensaje("0991234567", text);
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (String name : dir.exists() ? dir.list() : new String[0]) {
				// Only a .txt file whose whole content is the phone and the text, each followed by
				// a newline, counts.
				if (name.endsWith(".txt") && new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8).equals("0991234567\n" + text + "\n")) {
					return;
				}
			}
			Thread.sleep(100);
		}
		// Reached when no matching file appears within 10 s.
		throw new AssertionError("enviarsms no escribio el mensaje en " + dir);
	}
}
