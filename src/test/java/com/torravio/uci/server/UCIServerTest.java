package com.torravio.uci.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torravio.common.conectivity.HbSession;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.fit.uci.monitor.Manager;
import com.torravio.uci.core.fit.uci.monitor.TCPUtil;
import com.torravio.uci.server.tcp.client.Client;
import com.torravio.uci.server.tcp.server.Listener;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Starts the real server on free ports over an in-memory database, as UCIServer.main does. */
public class UCIServerTest {

	private static int http, listener, rqrs;
	private static Manager manager;

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static void sql(String... statements) {
		Session session = HbSession.getInstance().openSession();
		session.beginTransaction();
		for (String statement : statements) {
			session.createSQLQuery(statement).executeUpdate();
		}
		session.getTransaction().commit();
		session.close();
	}

	static List<?> query(String sql) {
		Session session = HbSession.getInstance().openSession();
		try {
			return session.createSQLQuery(sql).list();
		} finally {
			session.close();
		}
	}

	/** The first column of the first row, or null. */
	static Object one(String sql) {
		List<?> rows = query(sql);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The port once a device that stopped has let it go: its accept thread, woken by the stop, ends a moment later. */
	static ServerSocket bind(int port) throws Exception {
		for (int i = 0;; i++) {
			try {
				return new ServerSocket(port);
			} catch (java.net.BindException e) {
				if (i == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	static String device(String name, String controller, String parameters, String auto) {
		return "insert into tdispositivo values ('ECO','" + name + "','" + controller + "','" + parameters + "','" + name + "','ECO','" + auto + "','1')";
	}

	@BeforeClass
	public static void startServer() throws Exception {
		http = freePort();
		listener = freePort();
		rqrs = freePort();
		System.setProperty("uci.db.url", "jdbc:h2:mem:uciserver;DB_CLOSE_DELAY=-1");
		System.setProperty("uci.http.port", String.valueOf(http));
		sql("insert into tcanales values ('ECO', TIMESTAMP '2999-12-31 00:00:00', 'Eco')",
				device("LST", "com.torravio.uci.server.tcp.server.Listener", "S#L#*.*.*.*#" + listener + "#XX#0#0#0#0", "1"),
				device("RQRS", "com.torravio.uci.server.tcp.rqrs.UCIListenerRqRs", "S#L#*.*.*.*#" + rqrs + "#XX#5#10#0#0", "1"),
				device("WEB", "com.torravio.uci.server.tcp.http.HttpController", "eco#30", "1"),
				device("MALO", "com.torravio.uci.server.tcp.server.Listener", "S#X#1", "1"),
				device("LATER", "com.torravio.uci.server.tcp.http.HttpController", "later#30", "0"));
		UCIServer.getInstance().start();
		manager = new Manager("http://127.0.0.1:" + http + "/UCI/UCI");
		manager.setChannel("ECO");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		UCIServer.getInstance().stop();
	}

	static String exchange(int port, String header, String message) throws Exception {
		Properties props = TCPUtil.getInstance().processParametersTCP("C#T#127.0.0.1#" + port + "#XX#" + header + "#0#0#0");
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(10000);
			TCPUtil.getInstance().write(socket.getOutputStream(), message, props);
			return (String) TCPUtil.getInstance().read(socket.getInputStream(), props);
		}
	}

	@Test
	public void adminListsChannelsAndDevicesAndReportsErrors() throws Exception {
		Map<String, Object> channel = manager.getChannelList().get(0);
		assertEquals("ECO", channel.get("NAME"));
		assertEquals("true", channel.get("STATUS"));
		// the device with wrong parameters is not loaded, the others are
		assertEquals(3, manager.getServicesList("%", "0", "0", "0").size());
		assertEquals("LST", manager.getServicesList("L%", "Listener", "0", "0").get(0).get("NAME"));
		assertEquals(15, manager.getServiceDetail("RQRS").size());
		try {
			manager.getServiceDetail("NOSUCH");
			fail();
		} catch (UCIException e) {
			assertTrue(e.getMessage().contains("NOSUCH"));
		}
		// a device and a channel in the database but not running are loaded on demand
		manager.setDevice("LATER");
		manager.sendCommand("26");
		manager.setDevice(null);
		assertEquals("200", post("later", "x")[0]);
		sql("insert into tcanales values ('NUEVO', TIMESTAMP '2999-12-31 00:00:00', 'Nuevo')");
		manager.setChannel("NUEVO");
		manager.sendCommand("18");
		manager.setChannel("ECO");
		assertEquals(2, manager.getChannelList().size());
	}

	@Test
	public void echoChannelAnswersEachConnectorAndCountsMessages() throws Exception {
		assertEquals("canción", exchange(listener, "0", "canción"));
		assertEquals("rq", exchange(rqrs, "5", "rq"));
		assertEquals("web", post("eco", "web")[1]);
		assertEquals("500", post("nosuch", "x")[0]);
		Map<String, Object> detail = manager.getServiceDetail("LST");
		assertTrue(Integer.parseInt((String) detail.get("INPUT COUNT")) >= 1);
		assertEquals("canción", detail.get("LAST OUTPUT"));
	}

	@Test
	public void devicesAcceptAgainAfterStopAndStart() throws Exception {
		manager.shutdown("LST");
		try {
			manager.shutdown("LST");
			fail();
		} catch (UCIException e) {
			assertTrue(e.getMessage().contains("ya est"));
		}
		bind(listener).close();
		manager.startup("LST");
		assertEquals("otra vez", exchange(listener, "0", "otra vez"));
		manager.shutdown("RQRS");
		bind(rqrs).close();
		manager.startup("RQRS");
		assertEquals("rq2", exchange(rqrs, "5", "rq2"));
		manager.shutdown("WEB");
		manager.startup("WEB");
		assertEquals("web2", post("eco", "web2")[1]);
		// stopping the channel stops its HTTP path too
		manager.shutdown();
		assertEquals("500", post("eco", "x")[0]);
		bind(listener).close();
		bind(rqrs).close();
		manager.startup();
		assertEquals("web3", post("eco", "web3")[1]);
	}

	@Test
	public void devicesStartAfterAStartupThatFoundTheirPortTaken() throws Exception {
		for (String device : new String[] { "LST", "RQRS" }) {
			manager.shutdown(device);
			try (ServerSocket taken = bind(device.equals("LST") ? listener : rqrs)) {
				manager.startup(device);
				fail();
			} catch (UCIException e) {
			}
			assertEquals("DOWN", manager.status(device));
			manager.startup(device);
		}
		assertEquals("de nuevo", exchange(listener, "0", "de nuevo"));
		assertEquals("rq3", exchange(rqrs, "5", "rq3"));
	}

	/** Writes the text to the socket 600 ms from now, on a thread of its own. */
	static void writeLater(Socket peer, String text) {
		new Thread(() -> {
			try {
				Thread.sleep(600);
				peer.getOutputStream().write(text.getBytes());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
	}

	@Test
	public void framesKeepZeroBytesWhatWasReadBeforeATimeoutAndASplitHeader() throws Exception {
		com.torravio.uci.server.tcp.TCPUtil util = com.torravio.uci.server.tcp.TCPUtil.getInstance();
		assertEquals("hola", util.read(new ByteArrayInputStream("hola\0".getBytes()), util.processParametersTCP("S#L#*.*.*.*#0#XX#3#0#0#0")));
		try (ServerSocket server = new ServerSocket(0); Socket peer = new Socket("127.0.0.1", server.getLocalPort()); Socket socket = server.accept()) {
			socket.setSoTimeout(200);
			peer.getOutputStream().write("ho".getBytes());
			writeLater(peer, "la;");
			assertEquals("hola", util.read(socket.getInputStream(), util.processParametersTCP("S#L#*.*.*.*#0#XX#3#0#59#0")));
			// a two-byte length header whose second byte comes later
			socket.setSoTimeout(5000);
			peer.getOutputStream().write(0);
			writeLater(peer, "\u0004adio");
			assertEquals("adio", util.read(socket.getInputStream(), util.processParametersTCP("S#L#*.*.*.*#0#XX#0#0#0#0")));
		}
	}

	@Test
	public void listenerClosesTheConnectionsOfItsProbeHost() throws Exception {
		System.setProperty("tcp.listener.connect.accept", "127.0.0.1");
		Listener probed = new Listener();
		try {
			probed.init("ECO", "PROBE", null, null, "0");
			int port = freePort();
			probed.setParameters("S#L#*.*.*.*#" + port + "#XX#0#0#0#0");
			try (Socket probe = new Socket("127.0.0.1", port)) {
				probe.setSoTimeout(5000);
				assertEquals(-1, probe.getInputStream().read());
			}
		} finally {
			System.clearProperty("tcp.listener.connect.accept");
			probed.shutdown();
		}
	}

	@Test(timeout = 20000)
	public void tcpClientSendsWhileItReadsAndConnectsAgainWhenItsPeerCloses() throws Exception {
		try (ServerSocket peer = new ServerSocket(0)) {
			Client client = new Client();
			client.init("ECO", "CLIENTE", null, null, "0");
			client.setParameters("C#CLIENTE#127.0.0.1#" + peer.getLocalPort() + "#XX#6#0#0#0");
			try (Socket first = peer.accept()) {
				// the read loop is waiting for an object when the send comes
				Thread.sleep(500);
				client.send("hola");
				assertEquals("hola", new ObjectInputStream(first.getInputStream()).readObject());
			}
			peer.setSoTimeout(8000);
			peer.accept().close();
			client.shutdown();
		}
	}

	@Test
	public void removeEventsKeepsTheLastFiveDays() throws Exception {
		sql("insert into tdispositivoeventos values ('ECO','X', DATEADD('DAY', -6, CURRENT_TIMESTAMP), 'INIT', 'viejo')",
				"insert into tdispositivoeventos values ('ECO','X', DATEADD('DAY', -4, CURRENT_TIMESTAMP), 'INIT', 'reciente')");
		assertEquals("Registros eliminados 1", UCIServer.runTask("com.torravio.uci.core.tasks.RemoveEvents", ""));
		assertEquals(1, ((Number) one("select count(*) from tdispositivoeventos where cdispositivo='X'")).intValue());
		assertTrue(((Number) one("select count(*) from tdispositivoeventos where tipo='ERROR' and cdispositivo='MALO'")).intValue() > 0);
	}

	/** Returns the status code and the body of a POST to the HTTP connector path. */
	static String[] post(String path, String body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + http + "/UCI/HTTP/" + path).openConnection();
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		int code = con.getResponseCode();
		if (code != 200) {
			return new String[] { String.valueOf(code), null };
		}
		try (InputStream in = con.getInputStream()) {
			return new String[] { "200", new String(in.readAllBytes(), "UTF-8") };
		}
	}
}
