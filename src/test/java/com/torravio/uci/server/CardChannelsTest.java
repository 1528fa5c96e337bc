package com.torravio.uci.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Card and ATM channels (example/card-example.sql): frames sent to the devices of the server, replies read. */
public class CardChannelsTest {

	static int iso, ubk, atm, jtm, bkb;

	/** The core's process for UBK's transactions: keeps each request's id (the reversed one for a reversal), answers 90 characters of customer information. */
	public static class Ubk extends com.torravio.uci.core.fit.uci.DetailProcess {
		static final java.util.List<String> IDS = new java.util.ArrayList<String>();

		public boolean process() {
			IDS.add("1".equals(detail.getReverse()) ? detail.getMessageIdReverse() : detail.getMessageId());
			detail.findFieldByNameCreate("SAL_LENCUSTINFORESPONSE").setValue("090");
			detail.findFieldByNameCreate("SAL_CUSTINFORESPONSE").setValue(String.format("%90s", ""));
			return true;
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		iso = UCIServerTest.freePort();
		ubk = UCIServerTest.freePort();
		atm = UCIServerTest.freePort();
		jtm = UCIServerTest.freePort();
		bkb = UCIServerTest.freePort();
		System.setProperty("uci.db.url", "jdbc:h2:mem:card;DB_CLOSE_DELAY=-1");
		System.setProperty("uci.http.port", String.valueOf(UCIServerTest.freePort()));
		UCIServerTest.sql("RUNSCRIPT FROM 'example/card-example.sql'",
				"update tdispositivo set parametros = replace(parametros, '#4821#', '#" + iso + "#')",
				"update tdispositivo set parametros = replace(parametros, '#4822#', '#" + ubk + "#')",
				"update tdispositivo set parametros = replace(parametros, '#4823#', '#" + atm + "#')",
				"update tdispositivo set parametros = replace(parametros, '#4824#', '#" + jtm + "#')",
				"update tdispositivo set parametros = replace(parametros, '#4825#', '#" + bkb + "#')",
				"insert into tcanales values ('FIT', TIMESTAMP '2999-12-31 00:00:00', 'Central')",
				CoreConnectorsTest.device("FIT", "FITLOCAL", "com.torravio.uci.server.fit.UCITorravioLocal", "FitFacade"));
		UCIServer.getInstance().start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		UCIServer.getInstance().stop();
	}

	/** Sends frames over one connection (the Listener keeps one client), each with the 2-byte length header (header type 0), and reads each reply. */
	static String[] send(int port, String... frames) throws Exception {
		String[] replies = new String[frames.length];
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.setSoTimeout(20000);
			DataOutputStream out = new DataOutputStream(new java.io.BufferedOutputStream(s.getOutputStream()));
			DataInputStream in = new DataInputStream(s.getInputStream());
			for (int i = 0; i < frames.length; i++) {
				byte[] b = frames[i].getBytes(StandardCharsets.ISO_8859_1);
				out.writeShort(b.length);
				out.write(b);
				out.flush();
				int n = in.readUnsignedShort();
				byte[] r = new byte[n];
				in.readFully(r);
				replies[i] = new String(r, StandardCharsets.ISO_8859_1);
			}
		}
		return replies;
	}

	static String iso(String mti, Map<Integer, String> fields) {
		return "ISO016000050" + mti + bitmap(fields, 64) + String.join("", new TreeMap<Integer, String>(fields).values());
	}

	static String bitmap(Map<Integer, String> fields, int size) {
		char[] bits = new char[size];
		java.util.Arrays.fill(bits, '0');
		for (Integer bit : fields.keySet()) {
			bits[bit - 1] = '1';
			bits[0] = bit > 64 ? '1' : bits[0];
		}
		StringBuilder bitmap = new StringBuilder();
		for (int i = 0; i < size; i += 4) {
			bitmap.append(Integer.toHexString(Integer.parseInt(new String(bits, i, 4), 2)).toUpperCase());
		}
		return bitmap.toString();
	}

	static String ll(String v) {
		return String.format("%02d", v.length()) + v;
	}

	/** A UBK frame: two binary length characters, type, both bitmaps, the fields in order. */
	static String ubk(String mti, Object... bitValues) {
		Map<Integer, String> f = new TreeMap<Integer, String>();
		for (int i = 0; i < bitValues.length; i += 2) {
			f.put((Integer) bitValues[i], (String) bitValues[i + 1]);
		}
		String body = mti + bitmap(f, 128) + String.join("", f.values());
		return (char) (body.length() / 256) + "" + (char) (body.length() % 256) + body;
	}

	static final String CARD = "4912000311000001", ACC1 = ll("0100012345    49120003   001"), ACC2 = ll("0100067890    49120003   001"),
			LOCATION = "CAJERO PLAZA CENTRAL            CIUDAD  ";

	static String ubk200(String processingCode) {
		return ubk("0200", 2, ll(CARD), 3, processingCode, 4, "000000012345", 5, "000000012345", 6, "000000012345", 7, "1217120000", 9, "61000000",
				10, "61000000", 11, "000321", 12, "120000", 13, "1217", 14, "2912", 15, "1217", 16, "1217", 17, "1217", 18, "6011", 22, "051", 24, "001",
				25, "00", 29, "C00000000", 31, "C00000000", 32, ll("491200"), 35, ll(CARD + "=2912"), 37, "000000000321", 38, "      ", 41, "ATM00001",
				42, "CAJERO01       ", 43, LOCATION, 49, "840", 50, "840", 51, "840", 52, "0000000000000000", 90, String.format("%042d", 0),
				98, String.format("%25s", ""), 100, ll("491200"), 102, ACC1, 103, ACC2);
	}

	static String purchase(String processingCode, String card) {
		Map<Integer, String> f = new TreeMap<Integer, String>();
		f.put(3, processingCode);
		f.put(4, "000000012345");
		f.put(11, "000123");
		String track2 = card + "=4912120100";
		f.put(35, String.format("%02d", track2.length()) + track2);
		f.put(41, "ATM00001        ");
		f.put(49, "840");
		return iso("0200", f);
	}

	/** The reply is the request as 0210 with field 39 (after 35, before 41). */
	static String code39(String reply) {
		int at = reply.indexOf("=4912120100") + 11;
		return reply.substring(at, at + 2);
	}

	@Test
	public void isoWithdrawalOfACardIsAnsweredAndErrorsAreConverted() throws Exception {
		String[] replies = send(iso, purchase("010000", "4912000311000001"), purchase("990000", "4912000311000001"), purchase("000000", "4912000399999999"));
		assertEquals("ISO0160000500210", replies[0].substring(0, 16));
		assertEquals("00", code39(replies[0]));
		assertEquals("12", code39(replies[1]));
		assertEquals("14", code39(replies[2]));
		// UCIISO's own check: its sample 0200 frame is read over the example's structure E
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		System.setOut(new java.io.PrintStream(printed, true));
		try {
			com.torravio.uci.core.UCIISO.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().contains("6405760298268100059=49121201007989" + System.lineSeparator() + "092000"));
	}

	@Test
	public void ubkWithdrawalBalanceReversalAndEchoAreAnsweredInTheirFrames() throws Exception {
		String reversal = ubk("0400", 2, ll(CARD), 3, "011000", 4, "000000012345", 5, "000000012345", 6, "000000012345", 7, "1217120100", 9, "61000000",
				10, "61000000", 11, "000322", 12, "120100", 13, "1217", 15, "1217", 16, "1217", 17, "1217", 24, "001", 31, "C00000000", 32, ll("491200"),
				35, ll(CARD + "=2912"), 37, "000000000322", 38, "      ", 39, "00", 41, "ATM00001", 42, "CAJERO01       ", 43, LOCATION, 49, "840",
				50, "840", 51, "840", 90, "0200" + "000321" + "1217" + "120000" + "00000491200" + "00000000000", 95, String.format("%042d", 0), 100, ll("491200"), 102, ACC1, 103, ACC2);
		String echo = ubk("0800", 7, "1217120200", 11, "000323", 15, "1217", 70, "301", 100, ll("491200"));
		com.torravio.facade.ejb.CoreServer.getConfig().setProperty("04.7100.01.class", Ubk.class.getName());
		com.torravio.facade.ejb.CoreServer.getConfig().setProperty("04.7121.01.class", Ubk.class.getName());
		String[] r;
		try {
			r = send(ubk, ubk200("011000"), ubk200("311000"), reversal, echo, ubk200("391000"));
		} finally {
			com.torravio.facade.ejb.CoreServer.getConfig().clearProperty("04.7100.01.class");
			com.torravio.facade.ejb.CoreServer.getConfig().clearProperty("04.7121.01.class");
		}
		// 0210: after the 18-character card, code 011000, the amounts, date, rate and trace, field 39 "00"
		assertEquals("0210FAA00000021004000000000010000000" + ll(CARD) + "011000", r[0].substring(2, 62));
		assertEquals("00", r[0].substring(110, 112));
		assertEquals("311000", r[1].substring(56, 62));
		assertEquals("0410", r[2].substring(2, 6));
		// the reversal names the 0200 by the id it was sent with
		assertEquals(Ubk.IDS.get(0), Ubk.IDS.get(1));
		// a body of 256 characters: length characters 1 and 0
		assertEquals("\u0001\u0000", r[4].substring(0, 2));
		assertEquals(256, r[4].length() - 2);
		// 0810: the core does not report STATUS_ECHO ON, so field 39 carries FIN012's "80"
		assertEquals("0810", r[3].substring(2, 6));
		assertEquals("80", r[3].substring(54, 56));
		try (Socket s = new Socket("127.0.0.1", ubk)) {
			s.setSoTimeout(3000);
			s.getOutputStream().write(ubk200("771000").getBytes(StandardCharsets.ISO_8859_1));
			assertEquals(-1, s.getInputStream().read());
		} catch (java.net.SocketTimeoutException refused) {
			// unknown processing code: no answer
		}
	}

	static Object status(String estado) {
		try (org.hibernate.Session session = com.torravio.common.conectivity.HbSession.getInstance().openSession()) {
			return session.createSQLQuery("select luno || '/' || descriptor from testadocajero where estado = :e").setParameter("e", estado).uniqueResult();
		}
	}

	@Test
	public void atmStatusType12IsRecordedAndDI01Refused() throws Exception {
		try (Socket s = new Socket("127.0.0.1", atm)) {
			DataOutputStream out = new DataOutputStream(new java.io.BufferedOutputStream(s.getOutputStream()));
			for (String frame : new String[] { "12\u001c00000001\u001c\u001c8\u001c0E00003", "DI01" }) {
				out.writeShort(frame.length());
				out.writeBytes(frame);
				out.flush();
			}
			for (int i = 0; i < 50 && status("0E00003") == null; i++) {
				Thread.sleep(100);
			}
			Thread.sleep(500);
		}
		assertEquals("00000001/8", status("0E00003"));
		assertEquals(null, status("DI01"));
	}

	@Test
	public void jtmFrameIsAnsweredWithTemplateConvertedCodeAndBalances() throws Exception {
		String frame = "0200" + "ATM00001" + "4912000311000001" + "011000" + "000000012345" + "    ";
		String echoed = "ATM00001" + "4912000311000001" + "011000" + "000000012345";
		try (Socket s = new Socket("127.0.0.1", jtm)) {
			s.setSoTimeout(20000);
			DataOutputStream out = new DataOutputStream(new java.io.BufferedOutputStream(s.getOutputStream()));
			DataInputStream in = new DataInputStream(s.getInputStream());
			String[] frames = { frame, frame, frame.replace("ATM00001", "ATM'{001") };
			String[] replies = new String[3];
			for (int i = 0; i < 3; i++) {
				if (i == 1) {
					// the core fails (no such process): its error code has no JTM conversion row
					com.torravio.facade.ejb.CoreServer.getConfig().setProperty("04.7200.01.class", "no.existe.Proceso");
				}
				out.writeShort(frames[i].length());
				out.writeBytes(frames[i]);
				out.flush();
				byte[] r = new byte[in.readUnsignedShort()];
				in.readFully(r);
				replies[i] = new String(r, StandardCharsets.ISO_8859_1);
			}
			assertEquals("0210" + echoed + "000" + "1001840C000000000000" + "1002840C000000000000" + String.format("%80s", ""), replies[0]);
			assertEquals("0210" + echoed + "909", replies[1].substring(0, 49));
			// a quote or brace copied from the frame is kept as it came
			assertEquals("0210" + echoed.replace("ATM00001", "ATM'{001") + "909", replies[2].substring(0, 49));
		} finally {
			com.torravio.facade.ejb.CoreServer.getConfig().clearProperty("04.7200.01.class");
		}
	}

	static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
		javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
		c.init(mode, new javax.crypto.spec.SecretKeySpec(key, "AES"));
		return c.doFinal(data);
	}

	/** An encrypted BKB request (id, length, filler, IV under the key, XML under the IV) as a Java byte[]; the decrypted reply. */
	static String bkb(String message) throws Exception {
		byte[] key = org.bouncycastle.util.encoders.Hex.decode(com.torravio.common.properties.PropertiesHandler.getConfig("ucichannel").getString("uci.ucibkb.enc.key"));
		byte[] iv = new byte[16];
		new java.security.SecureRandom().nextBytes(iv);
		String xml = "<TRANSA><DATA><ROW CARD=\"4912000311000001\" SECUENCE=\"000123\" MESSAGE=\"" + message + "\" _PIN=\"1\" /></DATA></TRANSA>";
		byte[] data = String.format("%-" + ((xml.length() + 15) / 16 * 16) + "s", xml).getBytes(StandardCharsets.US_ASCII);
		java.io.ByteArrayOutputStream frame = new java.io.ByteArrayOutputStream();
		frame.write("ATM".getBytes(StandardCharsets.US_ASCII));
		frame.write(java.nio.ByteBuffer.allocate(4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(16 + data.length).array());
		frame.write(new byte[4]);
		frame.write(aes(javax.crypto.Cipher.ENCRYPT_MODE, key, iv));
		frame.write(aes(javax.crypto.Cipher.ENCRYPT_MODE, iv, data));
		try (Socket s = new Socket("127.0.0.1", bkb)) {
			s.setSoTimeout(20000);
			java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(s.getOutputStream());
			out.writeObject(frame.toByteArray());
			out.flush();
			byte[] r = (byte[]) new java.io.ObjectInputStream(s.getInputStream()).readObject();
			byte[] riv = aes(javax.crypto.Cipher.DECRYPT_MODE, key, java.util.Arrays.copyOfRange(r, 11, 27));
			return new String(aes(javax.crypto.Cipher.DECRYPT_MODE, riv, java.util.Arrays.copyOfRange(r, 27, r.length)), StandardCharsets.US_ASCII).trim();
		}
	}

	@Test
	public void bkbEncryptedRequestIsAnsweredEncryptedAndUnconvertedCodesGetTheDefault() throws Exception {
		java.io.StringWriter log = new java.io.StringWriter();
		org.apache.log4j.WriterAppender appender = new org.apache.log4j.WriterAppender(new org.apache.log4j.SimpleLayout(), log);
		org.apache.log4j.Logger.getLogger("UCI").addAppender(appender);
		String reply;
		try {
			reply = bkb("31");
		} finally {
			org.apache.log4j.Logger.getLogger("UCI").removeAppender(appender);
		}
		// the card of the decrypted request is not written to the log
		assertTrue(log.toString(), !log.toString().contains("4912000311000001"));
		assertEquals("<TRANSA><HEADER><SOURCE>0.0.0.0</SOURCE></HEADER><FIELDS></FIELDS><DATA><ROW CARD=\"4912000311000001\" SECUENCE=\"000123\" MESSAGE=\"031\" ERROR=\"255\"",
				reply.substring(0, reply.indexOf(" AMMOUNT1")));
		for (int i = 0; i < 50 && UCIServer.getInstance().getDevice("BKB", "BKBLISTENER").isConnected(); i++) {
			Thread.sleep(100);
		}
		assertEquals(true, bkb("77").contains("MESSAGE=\"91\" ERROR=\"255\""));
	}
}
