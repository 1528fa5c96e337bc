package com.torravio.uci.server;

import static org.junit.Assert.assertEquals;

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

	static int iso;

	@BeforeClass
	public static void startServer() throws Exception {
		iso = UCIServerTest.freePort();
		System.setProperty("uci.db.url", "jdbc:h2:mem:card;DB_CLOSE_DELAY=-1");
		System.setProperty("uci.http.port", String.valueOf(UCIServerTest.freePort()));
		UCIServerTest.sql("RUNSCRIPT FROM 'example/card-example.sql'",
				"update tdispositivo set parametros = replace(parametros, '#4821#', '#" + iso + "#')",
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
				byte[] r = new byte[in.readUnsignedShort()];
				in.readFully(r);
				replies[i] = new String(r, StandardCharsets.ISO_8859_1);
			}
		}
		return replies;
	}

	static String iso(String mti, Map<Integer, String> fields) {
		char[] bits = new char[64];
		java.util.Arrays.fill(bits, '0');
		StringBuilder body = new StringBuilder();
		for (Map.Entry<Integer, String> e : new TreeMap<Integer, String>(fields).entrySet()) {
			bits[e.getKey() - 1] = '1';
			body.append(e.getValue());
		}
		StringBuilder bitmap = new StringBuilder();
		for (int i = 0; i < 64; i += 4) {
			bitmap.append(Integer.toHexString(Integer.parseInt(new String(bits, i, 4), 2)).toUpperCase());
		}
		return "ISO016000050" + mti + bitmap + body;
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
	}
}
