/*
 * Runs scheduled task classes through UCIServer.runTask against a server started once for the
 * class on its own in-memory H2 database, and checks both the returned summary text and the rows
 * left behind. Each test seeds rows with plain SQL through UCIServerTest.sql, calls one or more
 * tasks by class name with a comma-separated argument string, then counts rows with count. Current
 * rows carry a far-future fhasta, and past moments are built from the database clock with ago, so
 * results don't depend on when the tests run. Mail tasks write files into a folder that mails
 * reads and empties. The movement test plays the teller end of a TCP channel on its own thread.
 * All tests share the one database, so rows a test inserts stay visible to the others.
 */
package com.torravio.uci.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import com.torravio.common.conectivity.HbSession;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The scheduled tasks run by the server's task runner over rows of an in-memory database. */
public class TasksTest {

	/**
	 * Package prefix joined to each task's simple class name to form the name passed to runTask.
	 */
	static final String T = "com.torravio.uci.core.tasks.";
	/**
	 * SQL literal for the open-ended validity date; rows with this fhasta count as current, and a
	 * task that closes a row is checked by its fhasta dropping below this value.
	 */
	static final String CURRENT = "TIMESTAMP '2999-12-31 00:00:00'";
	/**
	 * Folder the mail.folder property points the server at; mails treats each file in it as one
	 * sent message.
	 */
	static final File MAIL = new File("target/tasks-mail");

	/**
	 * The properties are set before start so the server uses this class's own database name, a
	 * free HTTP port and the mail folder; DB_CLOSE_DELAY=-1 keeps the in-memory database alive
	 * between sessions.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		System.setProperty("uci.db.url", "jdbc:h2:mem:ucitasks;DB_CLOSE_DELAY=-1");
		System.setProperty("uci.http.port", String.valueOf(UCIServerTest.freePort()));
		System.setProperty("mail.folder", MAIL.getPath());
		UCIServer.getInstance().start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		UCIServer.getInstance().stop();
	}

	/**
	 * Reads the first column of the first row as a number, which suits count(*) because it always
	 * returns exactly one row.
	 */
	static long count(String sql) {
		return ((Number) UCIServerTest.one(sql)).longValue();
	}

	/**
	 * Builds a SQL expression for a moment some seconds before the database's current time; for
	 * example, ago(3600) gives DATEADD('SECOND', -3600, CURRENT_TIMESTAMP), one hour back.
	 */
	static String ago(int seconds) {
		return "DATEADD('SECOND', -" + seconds + ", CURRENT_TIMESTAMP)";
	}

	@Test
	public void idleSessionsOfTheChannelAreExpired() {
		UCIServerTest.sql("insert into tusuariosesiones values ('S1', " + CURRENT + ", 'ANA', 'WEB')",
				"insert into tusuariosesiones values ('S2', " + CURRENT + ", 'LUIS', 'WEB')",
				"insert into tusuariosesiones values ('S3', " + CURRENT + ", 'EVA', 'UBK')",
				"insert into tlogmensajes values ('M1', 'S1', 'WEB', " + ago(3600) + ")",
				"insert into tlogmensajes values ('M2', 'S2', 'WEB', " + ago(10) + ")",
				"insert into tlogmensajes values ('M3', 'S3', 'UBK', " + ago(3600) + ")");
		// The arguments are a name, an idle limit of 900 seconds and a channel. S1's last message
		// an hour ago is past the limit, S2's ten seconds ago is not, and S3 belongs to another
		// channel. Only the first 24 characters are compared, which is the length of "Registros
		// actualizados 1".
		String result = UCIServer.runTask(T + "InactiveSessions", "Sesiones,900,WEB");
		assertEquals("Registros actualizados 1", result.substring(0, 24));
		// S1 is closed by moving its fhasta back, while S2 and S3 stay current.
		assertEquals(1, count("select count(*) from tusuariosesiones where sesion = 'S1' and fhasta < " + CURRENT));
		assertEquals(2, count("select count(*) from tusuariosesiones where fhasta = " + CURRENT));
		// The banking variant on channel UBK closes S3, its message an hour old, which the first
		// run left alone.
		assertEquals("Registros actualizados 1", UCIServer.runTask(T + "InactiveBankingSessions", "Banca,900,UBK").substring(0, 24));
	}

	@Test
	public void dormantUsersGetTheNewStatus() {
		UCIServerTest.sql("insert into tusuarios (cusuario, fhasta, cestatususuario) values ('VIEJO', " + CURRENT + ", 'ACT')",
				"insert into tusuarios (cusuario, fhasta, cestatususuario) values ('NUEVO', " + CURRENT + ", 'ACT')",
				"insert into tusuariosesionesresumen values ('VIEJO', " + ago(40 * 86400) + ")",
				"insert into tusuariosesionesresumen values ('NUEVO', " + ago(86400) + ")");
		// With a 30-day limit, VIEJO, whose last session was 40 days ago, gets status INA, while
		// NUEVO, seen one day ago, keeps ACT.
		assertEquals("Registros actualizados 1", UCIServer.runTask(T + "InactiveUsers", "Usuarios,30,INA"));
		assertEquals(1, count("select count(*) from tusuarios where cusuario = 'VIEJO' and cestatususuario = 'INA'"));
		assertEquals(1, count("select count(*) from tusuarios where cusuario = 'NUEVO' and cestatususuario = 'ACT'"));
	}

	@Test
	public void oldRowsArePurgedAndRecentOnesKept() {
		UCIServerTest.sql("insert into tmensajespendientesrespuestaid values ('A', " + ago(3600) + ")",
				"insert into tmensajespendientesrespuestaid values ('B', " + ago(60) + ")",
				"insert into tlogrespuestahiperfirmas values ('A', " + ago(7200) + ")",
				"insert into tlogrespuestahiperfirmas values ('B', " + ago(60) + ")",
				"insert into tsolicitud values ('1', " + CURRENT + ", '05', '001')",
				"insert into tsolicitud values ('2', " + CURRENT + ", '04', '001')");
		assertEquals("Registros eliminados 1", UCIServer.runTask(T + "RemoveOldMessageIds", "Ids"));
		// With 3600 seconds, row A at two hours old is deleted and row B at one minute old is
		// kept.
		assertEquals("Registros eliminados 1", UCIServer.runTask(T + "RemoveLogRespuestaHiperfirmas", "Hiperfirmas,3600"));
		// Only request 1, with status 05, is expired. A second run finds nothing to update and
		// returns null rather than a zero count.
		assertEquals("Registros actualizados 1", UCIServer.runTask(T + "ExpireSolicitudes", "Solicitudes"));
		assertEquals(null, UCIServer.runTask(T + "ExpireSolicitudes", "Solicitudes"));
		assertEquals(1, count("select count(*) from tsolicitud where csolicitud = '1' and cestatussolicitud = '006' and fhasta < " + CURRENT));
		// One row is left in each of the two purged tables, the recent B rows.
		assertEquals(2, count("select count(*) from tmensajespendientesrespuestaid") + count("select count(*) from tlogrespuestahiperfirmas"));
	}

	@Test
	public void hotLoadedCommandsAreReset() {
		UCIServerTest.sql("insert into tgestioncomandos values ('com.ejemplo.Uno', 'C')",
				"insert into tgestioncomandos values ('com.ejemplo.Dos', 'N')",
				"insert into tformatocomandos values ('com.ejemplo.Uno', " + CURRENT + ", 'x')");
		// Command Uno, marked C, leaves hot loading and its format row is deleted; Dos, marked N,
		// is left as it was.
		assertEquals("Cambiados 1 comandos de carga en caliente a carga normal y Eliminados 1 comandos de TFORMATOCOMANDOS",
				UCIServer.runTask(T + "FitClassLoaderCleaner", "Comandos,C"));
		assertEquals(1, count("select count(*) from tgestioncomandos where ejecutadopor = 'F'"));
		assertEquals(0, count("select count(*) from tformatocomandos"));
		// TermNotification with an empty argument returns an empty string.
		assertEquals("", UCIServer.runTask(T + "TermNotification", ""));
	}

	/**
	 * Concatenates every file in the mail folder, adding a separator line after each, and deletes
	 * each file, so a call both returns and clears what was sent. A missing folder makes listFiles
	 * return null, and the result is then empty.
	 */
	static String mails() throws Exception {
		StringBuilder all = new StringBuilder();
		File[] files = MAIL.listFiles();
		for (File f : files == null ? new File[0] : files) {
			all.append(new String(Files.readAllBytes(f.toPath()), "UTF-8")).append("\n----\n");
			f.delete();
		}
		return all.toString();
	}

	/**
	 * The officer and banca arguments go into the SQL unquoted, so callers pass quoted literals or
	 * null.
	 */
	static String person(int cpersona, String identificacion, String officer, String banca, String nombre) {
		return "insert into tpersona (cpersona, fhasta, identificacion, nombrelegal, cusuario_oficialpersona, ctipobanca) values (" + cpersona + ", " + CURRENT + ", '"
				+ identificacion + "', '" + nombre + "', " + officer + ", " + banca + ")";
	}

	/**
	 * Returns three statements joined by semicolons: an active user, a natural person named with
	 * the surname PEREZ, and an address of type MA holding the mail address. The full name in mail
	 * reads as the given name plus PEREZ, for example ANA PEREZ.
	 */
	static String user(String cusuario, int cpersona, String nombre, String correo) {
		return "insert into tusuarios (cusuario, fhasta, cestatususuario, cpersona) values ('" + cusuario + "', " + CURRENT + ", 'ACT', " + cpersona + ");"
				+ "insert into tnaturalinformacionbasica values (" + cpersona + ", " + CURRENT + ", '" + nombre + "', 'PEREZ');"
				+ "insert into tpersonadirecciones (cpersona, numerodireccion, fhasta, ctipodireccion, direccion) values (" + cpersona + ", 1, " + CURRENT + ", 'MA', '" + correo + "')";
	}

	@Test
	public void mailsOfDepositsAndPendingRatings() throws Exception {
		// Empties the folder first so mail left by earlier tests doesn't show up.
		mails();
		UCIServerTest.sql(person(20, "0102", "'OFI1'", "'PERSONAS'", "CLIENTE UNO"), person(21, "0103", "null", "null", "CLIENTE DOS"),
				"insert into vcuentasplazofijo values ('4001', 20, 1000, 5.5, 90, DATEADD('DAY', 1, CURRENT_DATE))",
				"insert into vcuentasplazofijo values ('4002', 21, 2000, 6, 180, DATEADD('DAY', 10, CURRENT_DATE))");
		// Deposit 4001 matures tomorrow and is listed with its amount as 1000.00. Deposit 4002
		// matures in ten days and is left out.
		assertEquals("Depositos", UCIServer.runTask(T + "SendDepositMail", "Depositos"));
		String mail = mails();
		assertTrue(mail, mail.contains("<tr><td>4001</td><td>CLIENTE UNO</td><td>1000.00</td>"));
		assertFalse(mail.contains("4002"));

		UCIServerTest.sql(user("OFI1", 30, "ANA", "ana@banco.example"), user("JEFE1", 31, "LUIS", "jefe@banco.example"),
				"insert into tcompaniausuarios (cusuario, fhasta, crol) values ('JEFE1', " + CURRENT + ", '401')",
				"insert into troles values ('401', 'Jefe de banca PERSONAS')",
				"insert into tmovimientoorigen values ('M1', '0102')", "insert into tmovimientos values ('M1', '1')",
				"insert into tmovimientoorigen values ('M2', '0102')", "insert into tmovimientos values ('M2', '1')");
		GregorianCalendar now = new GregorianCalendar();
		// The slot is the hour followed by the tens digit of the minute, padded to three
		// characters: 9:47 gives "94" and then "094", and 14:05 gives "140".
		String slot = String.format("%d%d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE) / 10);
		slot = slot.length() == 2 ? "0" + slot : slot;
		// Keeps the hour and swaps the last digit between 4 and 5, so other never equals the
		// current slot.
		String other = slot.endsWith("5") ? slot.substring(0, slot.length() - 1) + "4" : slot.substring(0, slot.length() - 1) + "5";
		assertEquals("", UCIServer.runTask(T + "SendingMail", "Envia Mail Masivos," + other));
		assertEquals("", mails());
		// In the current slot, OFI1, officer of client 0102, is mailed about its two pending
		// movements. JEFE1, holding role 401, whose description names the client's banking type
		// PERSONAS, gets a table row for ANA PEREZ with 2.
		assertEquals("", UCIServer.runTask(T + "SendingMail", "Envia Mail Masivos," + slot));
		mail = mails();
		assertTrue(mail, mail.contains("To: ana@banco.example\nSubject: Lavado De Activos\n\n Estimado Sr/Sra. ANA PEREZ <br><br>Ud. tiene pendientes por calificar 2"));
		assertTrue(mail, mail.contains("To: jefe@banco.example\nSubject: Lavado De Activos\n\n Estimado Sr/Sra. LUIS PEREZ"));
		assertTrue(mail, mail.contains("<tr><td>ANA PEREZ</td><td>2</td></tr>"));
	}

	@Test
	public void pendingAuthorizationsAreNotifiedToActiveAuthorizers() {
		String text = "'TIENE ASIGNADO TRANSACCIONES PENDIENTES DE AUTORIZACION'";
		// Both authorizers are assigned to transaction 04/1234/01, but only AUT1 has an open
		// session (S9). MSG1 and MSG3 are in state ING and MSG2 in AUT.
		UCIServerTest.sql("insert into tsucursalfechacontable values (2, 0, " + CURRENT + ", CURRENT_DATE)",
				"insert into tusuarios (cusuario, fhasta, cestatususuario) values ('AUT1', " + CURRENT + ", 'ACT')",
				"insert into tusuarios (cusuario, fhasta, cestatususuario) values ('AUT2', " + CURRENT + ", 'ACT')",
				"insert into tusuariosesiones values ('S9', " + CURRENT + ", 'AUT1', 'WEB')",
				"insert into tautorizadores values ('AUT1', " + CURRENT + ", '1', '1', '1', null, null)",
				"insert into tautorizadores values ('AUT2', " + CURRENT + ", '1', '1', '1', null, null)",
				"insert into tasignacionautorizador values ('AUT1', '04', '1234', '01', " + CURRENT + ")",
				"insert into tasignacionautorizador values ('AUT2', '04', '1234', '01', " + CURRENT + ")",
				"insert into tasignacionautorizadorreglas values ('AUT1', '04', '1234', '01', 1, " + CURRENT + ")",
				"insert into tasignacionautorizadorreglas values ('AUT2', '04', '1234', '01', 1, " + CURRENT + ")",
				"insert into tautorizaciontransaccion values ('MSG1', 1, " + CURRENT + ", '04', '1234', '01', CURRENT_DATE, 'ING', 1)",
				"insert into tautorizaciontransaccion values ('MSG2', 1, " + CURRENT + ", '04', '1234', '01', CURRENT_DATE, 'AUT', 1)",
				"insert into tautorizaciontransaccion values ('MSG3', 1, " + CURRENT + ", '04', '1234', '01', CURRENT_DATE, 'ING', 1)",
				"insert into tusuarionotificaciones values (2, 'AUT1', TIMESTAMP '2020-01-01 00:00:00', '00', '2008', '01', " + text + ", 'VIEJO', null)",
				"insert into tusuarionotificaciones values (2, 'AUT1', TIMESTAMP '2020-01-02 00:00:00', '00', '2008', '01', " + text + ", 'LEIDO', CURRENT_TIMESTAMP)");
		// AUT1 gets one unprocessed notification for each ING message, two in all. The total of
		// three means one of its two earlier rows is gone: 2 + 2 - 1. AUT2, with no session, gets
		// none.
		assertEquals(null, UCIServer.runTask(T + "PendingAuthorizations", "Autorizaciones"));
		assertEquals(2, count("select count(*) from tusuarionotificaciones where cusuario = 'AUT1' and numeromensaje in ('MSG1', 'MSG3') and fproceso is null"));
		assertEquals(3, count("select count(*) from tusuarionotificaciones where cusuario = 'AUT1'"));
		assertEquals(0, count("select count(*) from tusuarionotificaciones where cusuario = 'AUT2'"));
	}

	@Test
	public void pendingMovementsAreSentToTheTellerSystem() throws Exception {
		int port = UCIServerTest.freePort();
		// Channel SIA gets a listener device on the free port, and a script loads the remaining
		// rows the task needs.
		UCIServerTest.sql("insert into tcanales values ('SIA', " + CURRENT + ", 'Cajas')",
				"insert into tdispositivo values ('SIA', 'SIAINTELLER', 'com.torravio.uci.server.tcp.server.Listener', 'S#L#*.*.*.*#" + port + "#XX#0#0#0#0', 'Cajas', 'SIA', '1', '1')",
				"RUNSCRIPT FROM 'example/tasks-example.sql'");
		// The channel entity is read through HQL and handed to loadChannel, so the running server
		// starts the new listener.
		UCIServer.getInstance().loadChannel((com.torravio.hb.persistence.gene.Tchannels) HbSession.getInstance().openSession()
				.createQuery("from Tchannels where pk.ccanal = 'SIA'").uniqueResult());
		// Account 9999999999 is the one the teller thread below rejects.
		UCIServerTest.sql(movement("MOV1", "1000000001"), movement("MOV2", "9999999999"));
		// Client-side parameters for the same port, with header type 0 like the device.
		java.util.Properties props = com.torravio.uci.core.fit.uci.monitor.TCPUtil.getInstance().processParametersTCP("C#T#127.0.0.1#" + port + "#XX#0#0#0#0");
		try (java.net.Socket peer = new java.net.Socket("127.0.0.1", port)) {
			Thread teller = new Thread(() -> {
				try {
					while (true) {
						String frame = (String) com.torravio.uci.core.fit.uci.monitor.TCPUtil.getInstance().read(peer.getInputStream(), props);
						// The answer keeps the first 40 characters of the frame. It appends "00",
						// or the rejection text padded to 40, when characters 40 to 49 read
						// 9999999999.
						String answer = frame.substring(0, 40) + (frame.substring(40, 50).equals("9999999999") ? String.format("%-40s", "SALDO INSUFICIENTE") : "00");
						com.torravio.uci.core.fit.uci.monitor.TCPUtil.getInstance().write(peer.getOutputStream(), answer, props);
					}
				} catch (Exception e) {
					// el cajero se desconecta al terminar la prueba
				}
			});
			// As a daemon, the blocked read loop cannot keep the JVM alive. The loop ends through
			// the exception raised when the socket closes at the end of the try.
			teller.setDaemon(true);
			teller.start();
			// Gives the teller thread time to start reading before the task sends.
			Thread.sleep(300);
			// The first run sends both movements: MOV1 is stored with code 0000 and MOV2 with the
			// rejection text, each with one attempt.
			assertEquals("Registros actualizados: 2", UCIServer.runTask(T + "AutomaticTransactionApplication", "Aplicacion"));
			assertEquals("[MOV1 0000 1, MOV2 SALDO INSUFICIENTE 1]", movements());
			// The second run retries only MOV2, raising its attempts to 2, while MOV1 stays at 1.
			assertEquals("Registros actualizados: 1", UCIServer.runTask(T + "AutomaticTransactionApplication", "Aplicacion"));
			assertEquals("[MOV1 0000 1, MOV2 SALDO INSUFICIENTE 2]", movements());
		}
	}

	/**
	 * Returns one "id code attempts" string per pending movement, ordered by id, as the list's
	 * toString.
	 */
	static String movements() {
		Session session = HbSession.getInstance().openSession();
		try {
			return session.createSQLQuery("select numeromensaje || ' ' || codigorespuesta || ' ' || intentos from tmovimientopendienteejecucion order by 1").list().toString();
		} finally {
			session.close();
		}
	}

	/**
	 * Builds a Detail for subsystem 04, transaction 2001, with a FINANCIERO record holding the
	 * account and value 125. It inserts that Detail as a pending movement with 0 attempts,
	 * doubling single quotes in the XML for the SQL literal.
	 */
	static String movement(String id, String account) {
		com.torravio.dto.management.Detail detail = new com.torravio.dto.management.Detail();
		detail.setMessageId(id);
		detail.setSubsystem("04");
		detail.setTransaction("2001");
		detail.setVersion("01");
		detail.setChannel("SIA");
		detail.setType("MAN");
		detail.setReverse("0");
		com.torravio.dto.management.Table table = new com.torravio.dto.management.Table("FINANCIERO", "FINANCIERO");
		com.torravio.dto.management.Record record = new com.torravio.dto.management.Record(0);
		record.addField(new com.torravio.dto.management.Field("CODIGO", "1"));
		record.addField(new com.torravio.dto.management.Field("REFERENCIA", id));
		record.addField(new com.torravio.dto.management.Field("CUENTA", account));
		record.addField(new com.torravio.dto.management.Field("VALOR", "125"));
		table.addRecord(record);
		detail.addTable(table);
		return "insert into tmovimientopendienteejecucion values ('" + id + "', " + CURRENT + ", '" + detail.toXml().replace("'", "''") + "', 0, null)";
	}
}
