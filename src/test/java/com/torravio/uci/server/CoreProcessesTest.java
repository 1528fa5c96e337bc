/*
 * Tests the subsystem 10 management and approval processes of the core by sending Detail requests
 * through UCIClient to the WEB channel. Setup writes FIT, WEB and ECO channels, their devices and
 * the server row UCI1 into the shared in-memory database, selects the FITLOCAL connector, then
 * starts UCIServer. Each test builds a request with request() and table(), sends it, and checks
 * the reply and then the server state through the UCIServer singleton or the database through
 * UCIServerTest.one. The ECO channel is stopped and started by several tests, so each of them sets
 * the state it needs before checking it.
 */
package com.torravio.uci.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.crypto.Decrypt;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.uci.client.UCIClient;
import com.torravio.facade.ejb.CoreServer;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.uci.DetailProcess;
import com.torravio.uci.core.fit.uci.FinantialShooter;
import com.torravio.uci.core.fit.uci.monitor.TCPUtil;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The processes the core runs (fitcore.properties, subsystem 10), sent by UCIClient through channel WEB and FIT. */
public class CoreProcessesTest {

	/**
	 * HTTP address of this server; it is stored as server UCI1 and passed by the screens in their
	 * URL field.
	 */
	static String url;

	@BeforeClass
	public static void startServer() throws Exception {
		int http = UCIServerTest.freePort(), web = UCIServerTest.freePort();
		url = "http://127.0.0.1:" + http + "/UCI/UCI";
		System.setProperty("uci.db.url", "jdbc:h2:mem:uciserver;DB_CLOSE_DELAY=-1");
		System.setProperty("uci.http.port", String.valueOf(http));
		System.setProperty("torravio.device", "FITLOCAL");
		Parameters.getConfig().setProperty("torravio.device", "FITLOCAL");
		UCIServerTest.sql("insert into tcanales values ('FIT', TIMESTAMP '2999-12-31 00:00:00', 'Central')",
				"insert into tcanales values ('WEB', TIMESTAMP '2999-12-31 00:00:00', 'Detail')",
				"insert into tcanales values ('ECO', TIMESTAMP '2999-12-31 00:00:00', 'Eco')",
				"insert into tdispositivo values ('FIT','FITLOCAL','com.torravio.uci.server.fit.UCITorravioLocal','FitFacade','FITLOCAL','FIT','1','1')",
				"insert into tdispositivo values ('WEB','WEBRQRS','" + CoreConnectorsTest.RQRS + "','S#L#*.*.*.*#" + web + "#XX#6#10#0#0','WEBRQRS','WEB','1','1')",
				"insert into tdispositivo values ('ECO','ECOLST','" + CoreConnectorsTest.LISTENER + "','S#L#*.*.*.*#" + UCIServerTest.freePort() + "#XX#0#0#0#0','Eco','ECO','1','1')",
				"insert into tdispositivo values ('ECO','ECOLATER','com.torravio.uci.server.tcp.http.HttpController','later#30','Eco luego','ECO','0','1')",
				"insert into tservidoraplicacion values ('UCI1', '" + url + "')");
		UCIServer.getInstance().start();
		// Every UCIClient.send in this class goes to the WEB channel's port.
		PropertiesHandler.getConfig("uciclient").setProperty("uci.port", String.valueOf(web));
	}

	@AfterClass
	public static void stopServer() throws Exception {
		UCIServer.getInstance().stop();
	}

	/**
	 * Fields come in name/value pairs, so an odd count throws at fields[i + 1]; table B with an
	 * empty PARAMETRO17 is added to every request, and 0002 fills that field.
	 */
	static Detail request(String transaction, String... fields) {
		Detail d = new Detail();
		d.setSubsystem("10");
		d.setTransaction(transaction);
		d.setVersion("01");
		d.setType("MAN");
		for (int i = 0; i < fields.length; i += 2) {
			d.findFieldByNameCreate(fields[i]).setValue(fields[i + 1]);
		}
		Table b = new Table("TB", "B");
		Record r = new Record(0);
		r.addField(new Field("PARAMETRO17", null));
		b.addRecord(r);
		d.addTable(b);
		return d;
	}

	static void table(Detail d, String alias, String... values) {
		Table t = new Table("T" + alias, alias);
		Record r = new Record(0);
		for (String v : values) {
			// Columns are named by position: table(d, "A", "ECO", "", "0") builds alias A with
			// C0="ECO", C1="" and C2="0".
			r.addField(new Field("C" + r.getFields().size(), v));
		}
		t.addRecord(r);
		d.addTable(t);
	}

	static String status(Detail reply, String channel) {
		// Returns the CHANNEL_STATUS of the named channel in the CHANNELS table, or null when the
		// list has no such channel.
		for (Record r : reply.findTableByAlias("CHANNELS").getRecords()) {
			if (channel.equals(r.findFieldByName("CHANNEL_NAME").getValue())) {
				return (String) r.findFieldByName("CHANNEL_STATUS").getValue();
			}
		}
		return null;
	}

	/** The screen sends back the last list with a channel marked "1" and the button pressed. */
	static Detail channelsList(Detail screen, String button) throws Exception {
		screen.findFieldByName("BUTTON").setValue(button);
		// The old rows are cleared so the reply's CHANNELS table holds only the fresh list.
		screen.findTableByAlias("CHANNELS").clearRecords();
		Detail reply = UCIClient.send(screen);
		assertEquals(reply.getResponse().getUserMessage(), "0", reply.getResponse().getCode());
		return reply;
	}

	@Test
	public void channelsListStartsAndStopsTheMarkedChannels() throws Exception {
		Detail screen = request("0001", "URL", url, "BUTTON", "XXX");
		screen.addTable(new Table("TCHANNELS", "CHANNELS"));
		// BUTTON "XXX" is not STOP or START, so this call only lists the channels, with ECO
		// reported as started ("1").
		screen = channelsList(screen, "XXX");
		assertEquals("1", status(screen, "ECO"));
		// Setting the field named after the channel to "1" marks ECO for the next button; FIT is
		// not marked and stays "1" after STOP.
		screen.findFieldByName("ECO").setValue("1");
		screen = channelsList(screen, "STOP");
		assertEquals("0", status(screen, "ECO"));
		assertEquals("1", status(screen, "FIT"));
		screen.findFieldByName("ECO").setValue("1");
		assertEquals("1", status(channelsList(screen, "START"), "ECO"));
	}

	@Test
	public void channelAndServiceStartByServerCode() throws Exception {
		Detail d = request("0002", "SERVIDOR", "UCI1");
		// C0 names the channel and C2 the wanted state: "0" stops ECO, and changing C2 to "1"
		// starts it again.
		table(d, "A", "ECO", "", "0");
		Detail reply = UCIClient.send(d);
		assertEquals("0", reply.getResponse().getCode());
		// Server code UCI1 is resolved to its URL, which the process writes into PARAMETRO17.
		assertEquals(url, reply.findTableByAlias("B").findRecordByNumber(0).findFieldByName("PARAMETRO17").getValue());
		assertFalse(UCIServer.getInstance().isStarted("ECO"));
		d.findTableByAlias("A").findRecordByNumber(0).getFields().get(2).setValue("1");
		assertEquals("0", UCIClient.send(d).getResponse().getCode());
		assertTrue(UCIServer.getInstance().isStarted("ECO"));

		d = request("0004", "SERVIDOR", "UCI1", "CANAL", "ECO");
		// The same pattern at device level: 0004 stops ECOLST, 0003 lists it with status "0", and
		// C2="1" starts it again.
		table(d, "A", "ECOLST", "", "0");
		assertEquals("0", UCIClient.send(d).getResponse().getCode());
		d = request("0003", "URL", url, "CHANNEL", "ECO");
		d.addTable(new Table("TSERVICES", "SERVICES"));
		Record service = UCIClient.send(d).findTableByAlias("SERVICES").getRecords().get(0);
		assertEquals("ECOLST", service.findFieldByName("SERVICE_NAME").getValue());
		assertEquals("0", service.findFieldByName("SERVICE_STATUS").getValue());
		d = request("0004", "SERVIDOR", "UCI1", "CANAL", "ECO");
		table(d, "A", "ECOLST", "", "1");
		assertEquals("0", UCIClient.send(d).getResponse().getCode());
		assertTrue(UCIServer.getInstance().getDevice("ECO", "ECOLST").isStarted());
	}

	@Test
	public void channelsAndDevicesInTheDatabaseAreLoadedOnDemand() throws Exception {
		// NUEVO is written after the server started, so only 0005 finds it: the reply lists it as
		// the single channel not yet loaded.
		UCIServerTest.sql("insert into tcanales values ('NUEVO', TIMESTAMP '2999-12-31 00:00:00', 'Nuevo')");
		Detail d = request("0005", "SERVIDOR", "UCI1");
		table(d, "A", "", "0");
		Detail reply = UCIClient.send(d);
		assertEquals(1, reply.findTableByAlias("A").getRecords().size());
		assertEquals("NUEVO", reply.findTableByAlias("A").getRecords().get(0).getFields().get(0).getValue());
		// Setting C1 to "1" on the returned row and resending it as 0006 loads the channel into
		// the server.
		reply.findTableByAlias("A").getRecords().get(0).getFields().get(1).setValue("1");
		reply.setTransaction("0006");
		assertEquals("0", UCIClient.send(reply).getResponse().getCode());
		assertTrue(UCIServer.getInstance().getChannels().containsKey("NUEVO"));

		d = request("0007", "SERVIDOR", "UCI1", "CANAL", "ECO");
		table(d, "A", "ECOLATER", "1");
		assertEquals("0", UCIClient.send(d).getResponse().getCode());
		assertTrue(UCIServer.getInstance().getDevices("ECO").containsKey("ECOLATER"));
	}

	@Test
	public void uci1FrameGoesToThePeerAndNoPeerGivesTheError() throws Exception {
		// Client-side framing for the fake peer; the channel itself takes its port from the
		// PARAMETROS of the UCI1Channel config set below.
		Properties props = TCPUtil.getInstance().processParametersTCP("C#T#127.0.0.1#1#XX#0#0#0#0");
		String frame[] = new String[1];
		try (ServerSocket peer = new ServerSocket(0)) {
			PropertiesHandler.getConfig("UCI1Channel").setProperty("PARAMETROS", "C#UCI1#127.0.0.1#" + peer.getLocalPort() + "#XX#0#0#0#10");
			Thread t = new Thread(() -> {
				try (Socket s = peer.accept()) {
					frame[0] = (String) TCPUtil.getInstance().read(s.getInputStream(), props);
					TCPUtil.getInstance().write(s.getOutputStream(), "APROBADO", props);
					// After answering "APROBADO" the peer reads once more before closing, and any
					// exception text is kept in frame[0] for the assertion.
					TCPUtil.getInstance().read(s.getInputStream(), props);
				} catch (Exception e) {
					frame[0] = e.toString();
				}
			});
			t.start();
			Detail reply = UCIClient.send(request("0009", "TARJETA", "4111", "VALOR", "25"));
			t.join(5000);
			assertEquals("TRANSACCION REALIZADA CORRECTAMENTE", reply.getResponse().getUserMessage());
			// The frame holds the card digits twice followed by VALOR 25 zero-padded to eight
			// digits.
			assertEquals("4111411100000025", frame[0]);
		}
		// Once the peer socket is closed, the same request gets code 999.
		assertEquals("999", UCIClient.send(request("0009", "TARJETA", "4111", "VALOR", "25")).getResponse().getCode());
	}

	@Test
	public void responseManagerAndMissingFields() throws Exception {
		Detail d = request("0010");
		// The response manager turns code "0" into its message, while code "5" comes back with a
		// null message.
		d.setResponse(new GeneralResponse("0"));
		assertEquals("TRANSACCION REALIZADA CORRECTAMENTE", UCIClient.send(d).getResponse().getUserMessage());
		d.setResponse(new GeneralResponse("5"));
		assertEquals(null, UCIClient.send(d).getResponse().getUserMessage());
		// 0001, 0003 and 0008 without their URL field each answer 999.
		assertEquals("999", UCIClient.send(request("0001", "BUTTON", "XXX")).getResponse().getCode());
		assertEquals("999", UCIClient.send(request("0003", "CHANNEL", "ECO")).getResponse().getCode());
		assertEquals("999", UCIClient.send(request("0008")).getResponse().getCode());
	}

	@Test
	public void serverStartFromTheScreenStartsEveryChannel() throws Exception {
		// ECO is stopped first so the START button has something to start.
		UCIServer.getInstance().stopChannel("ECO");
		Detail reply = UCIClient.send(request("0008", "URL", url, "BUTTON", "START"));
		assertEquals(reply.getResponse().getUserMessage(), "0", reply.getResponse().getCode());
		assertTrue(UCIServer.getInstance().isStarted("ECO"));
	}

	/** The stored transaction of the approval routes (10/0099/01 in the test). */
	public static class Transfer extends DetailProcess {
		public boolean process() {
			detail.setResponse(new GeneralResponse("0", "TRANSFERENCIA DE " + detail.findFieldByName("MONTO").getValue()));
			return true;
		}
	}


	static Detail approval(String user, String key, int route, int authorizer, String action) {
		// Builds the approval request 0011 for route and authorizer numbers; ACCION "1" approves
		// and "0" rejects, and the COMMENTS text is stored with the authorization.
		Detail d = request("0011", "TRAN_KEY", key, "CPERSONA", "100", "CUSUARIO_SISTEMA", "EMPRESA1", "NRUTA", String.valueOf(route),
				"SAUTORIZACION", String.valueOf(authorizer), "ACCION", action, "COMMENTS", "revisado");
		d.setUser(user);
		d.setCompany(1);
		return d;
	}

	@Test
	public void approvalRouteWithTwoAuthorizers() throws Exception {
		CoreServer.getConfig().setProperty("10.0099.01.class", Transfer.class.getName());
		Detail stored = request("0099", "MONTO", "150.00");
		// Routes 7 and 8 start in status 001, each with authorizers 1 and 2, and store the 10/0099
		// transaction as XML to run once the last approval is given.
		String route = "insert into tcuentaenrutaibanking values ('EMPRESA1', %d, 1, TIMESTAMP '2999-12-31 00:00:00', '001', '" + stored.toXml() + "')";
		String authorizer = "insert into tautorizacionrutaibanking values ('EMPRESA1', %d, 1, %d, TIMESTAMP '2999-12-31 00:00:00', 100, '001', null, null)";
		UCIServerTest.sql("insert into tclavetransaccional values ('JEFE1', '" + new Decrypt().encrypt("1234") + "')",
				"insert into tclavetransaccional values ('JEFE2', '" + new Decrypt().encrypt("5678") + "')",
				String.format(route, 7), String.format(authorizer, 7, 1), String.format(authorizer, 7, 2),
				String.format(route, 8), String.format(authorizer, 8, 1), String.format(authorizer, 8, 2));

		// JEFE1's own key is "1234", so "5678" is refused with HB010 and the route stays at 001.
		assertEquals("HB010", UCIClient.send(approval("JEFE1", "5678", 7, 1, "1")).getResponse().getCode());
		assertEquals("001", UCIServerTest.one("select cestatussolicitud from tcuentaenrutaibanking where numeroruta = 7"));

		assertEquals("0", UCIClient.send(approval("JEFE1", "1234", 7, 1, "1")).getResponse().getCode());
		assertEquals("002", UCIServerTest.one("select cestatussolicitud from tcuentaenrutaibanking where numeroruta = 7"));
		assertEquals("revisado", UCIServerTest.one("select detalleautorizacion from tautorizacionrutaibanking where numeroruta = 7 and sautorizacion = 1"));

		// The second approval moves the route to 003 and runs the stored Transfer, whose message
		// shows MONTO 150.00.
		assertEquals("TRANSFERENCIA DE 150.00", UCIClient.send(approval("JEFE2", "5678", 7, 2, "1")).getResponse().getUserMessage());
		assertEquals("003", UCIServerTest.one("select cestatussolicitud from tcuentaenrutaibanking where numeroruta = 7"));

		// Rejecting route 8 sets status 004 without running the stored transaction.
		assertEquals("OPERACION RECHAZADA CORRECTAMENTE", UCIClient.send(approval("JEFE1", "1234", 8, 1, "0")).getResponse().getUserMessage());
		assertEquals("004", UCIServerTest.one("select cestatussolicitud from tcuentaenrutaibanking where numeroruta = 8"));

		// the stored transaction cannot be sent (its core connector is not loaded): the approver reads why
		UCIServerTest.sql(String.format(route, 9), String.format(authorizer, 9, 1));
		FinantialShooter shooter = new FinantialShooter();
		shooter.setDetail(approval("JEFE1", "1234", 9, 1, "1"));
		// A device name that is not among the loaded devices, so sending the stored transaction
		// fails; the transaction is rolled back and FITLOCAL restored in the finally block.
		System.setProperty("torravio.device", "FITNOCARGADO");
		try {
			Helper.beginTransaction();
			shooter.process();
		} finally {
			System.setProperty("torravio.device", "FITLOCAL");
			Helper.rollbackTransaction();
		}
		assertEquals("UCI-0002", shooter.getDetail().getResponse().getCode());
	}
}
