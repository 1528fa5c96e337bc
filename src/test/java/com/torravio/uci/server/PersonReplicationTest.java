/*
 * Starts UCIServer with FIT served in process and a WEB request/reply listener on a free port,
 * after seeding persons, addresses, phones, occupations, income rows and balance sheets in the
 * main H2 database. person builds a maintenance detail and send passes it through UCIClient to
 * WEB. rows and row then read the replicated client tables in adsfd02azu of the auxiliary H2
 * database. Person 100 is used by several tests and one of them edits its phones. The assertions
 * show that details whose message id starts with WEB leave SCLIF01 unchanged while SCLIF22 and
 * SCLIF38 still change.
 */
package com.torravio.uci.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torravio.common.conectivity.HbSessionAuxiliar;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.uci.client.UCIClient;
import com.torravio.uci.common.Parameters;

import java.util.Arrays;
import java.util.List;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Person maintenance sent by UCIClient through channel WEB to the core, replicated to the legacy client tables. */
public class PersonReplicationTest {

	/**
	 * The open-ended validity timestamp used as fhasta in every seeded row.
	 */
	static final String F = "TIMESTAMP '2999-12-31 00:00:00'";

	@BeforeClass
	public static void startServer() throws Exception {
		int web = UCIServerTest.freePort();
		System.setProperty("uci.db.url", "jdbc:h2:mem:uciserver;DB_CLOSE_DELAY=-1");
		System.setProperty("uci.auxiliar.db.url", "jdbc:h2:mem:auxiliar;DB_CLOSE_DELAY=-1");
		System.setProperty("uci.http.port", String.valueOf(UCIServerTest.freePort()));
		// torravio.device is set as a system property and in the Parameters config, so both
		// lookups name FITLOCAL.
		System.setProperty("torravio.device", "FITLOCAL");
		Parameters.getConfig().setProperty("torravio.device", "FITLOCAL");
		// Persons 100, 300 and 400 are CED and 200 is RUC. Person 100 has a DO and a CE address
		// and two phones. Person 400's city 1799 has no tciudades row. Person 200 has two balance
		// sheets.
		UCIServerTest.sql("insert into tcanales values ('FIT', " + F + ", 'Central')",
				"insert into tcanales values ('WEB', " + F + ", 'Detail')",
				"insert into tdispositivo values ('FIT','FITLOCAL','com.torravio.uci.server.fit.UCITorravioLocal','FitFacade','FITLOCAL','FIT','1','1')",
				"insert into tdispositivo values ('WEB','WEBRQRS','" + CoreConnectorsTest.RQRS + "','S#L#*.*.*.*#" + web + "#XX#6#10#0#0','WEBRQRS','WEB','1','1')",
				"insert into tpersona (cpersona, fhasta, identificacion, ctipoidentificacion) values (100, " + F + ", '1712345678', 'CED')",
				"insert into tpersona (cpersona, fhasta, identificacion, ctipoidentificacion) values (300, " + F + ", '0912345678', 'CED')",
				"insert into tpersona (cpersona, fhasta, identificacion, ctipoidentificacion) values (200, " + F + ", '1790012345001', 'RUC')",
				"insert into tpersona (cpersona, fhasta, identificacion, ctipoidentificacion) values (400, " + F + ", '0102030405', 'CED')",
				"insert into tpaises values ('ES', 'EC', " + F + ", 'ECUATORIANA')",
				"insert into tciudades values ('ES', 'EC', '17', '1701', " + F + ", 'QUITO')",
				"insert into tmapeousuarios values ('OF01', '1', '1', " + F + ", 'OFICIAL1')",
				"insert into tcompaniausuarios (cusuario, fhasta, csucursal) values ('OFICIAL1', " + F + ", 5)",
				"insert into tpersonadirecciones values (100, 1, " + F + ", 'DO', 'AV AMAZONAS 100', 'EC', '17', '1701', '170101')",
				"insert into tpersonadirecciones values (100, 2, " + F + ", 'CE', 'CALLE DE LA CORRESPONDENCIA NUMERO 25 Y AV 10 DE AGOSTO', 'EC', '17', '1701', '170102')",
				"insert into tpersonadirecciones values (400, 1, " + F + ", 'CE', 'CALLE 1', 'EC', '17', '1799', '170199')",
				"insert into tpersonatelefonos values (100, 1, " + F + ", 1, 'TEL', '022345678', 2)",
				"insert into tpersonatelefonos values (100, 2, " + F + ", 1, 'CEL', '0991234567', null)",
				"insert into tocupaciones values ('ING', 'INGENIERO')",
				"insert into tnaturaltrabajo values (100, 1, " + F + ", DATE '2019-03-01', 'ING')",
				"insert into tnaturalingresosegresos values (100, 1, " + F + ", 'A', 1000), (100, 2, " + F + ", 'P', 400), (100, 3, " + F + ", 'I', 900), (100, 4, " + F + ", 'E', 300)",
				"insert into tjuridicobalancegeneral (cpersona, fbalancegeneral, fhasta, cajabancos, deudabancaria, capitalsocial, ventasnetas) values "
						+ "(200, DATE '2022-12-31', " + F + ", 5000, 2000, 3000, 1200), (200, DATE '2023-12-31', " + F + ", 9, 9, 9, 9)");
		// Started after the seeding, because start reads the channel and device rows.
		UCIServer.getInstance().start();
		// Points UCIClient at the WEB listener port chosen above.
		PropertiesHandler.getConfig("uciclient").setProperty("uci.port", String.valueOf(web));
	}

	@AfterClass
	public static void stopServer() throws Exception {
		UCIServer.getInstance().stop();
	}

	/**
	 * Builds a subsystem-02 MAN detail with fixed user, address, language and accounting date. It
	 * holds one TPERSONA table with a cpersona criterion, which may be null, and one record.
	 * fields must alternate name and value: with an odd count, fields[i + 1] throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static Detail person(String transaction, String messageId, String cpersona, Object... fields) {
		Detail d = new Detail();
		d.setSubsystem("02");
		d.setTransaction(transaction);
		d.setVersion("01");
		d.setType("MAN");
		d.setMessageId(messageId);
		d.setUser("USUARIO1");
		d.setIpaddress("127.0.0.1");
		d.setLanguage("ES");
		d.setAccountingDate(java.sql.Date.valueOf("2024-05-06"));
		Table t = new Table("TPERSONA", "P");
		t.addCriterion(new Criterion("cpersona", cpersona));
		Record r = new Record(0);
		for (int i = 0; i < fields.length; i += 2) {
			r.addField(new Field((String) fields[i], fields[i + 1]));
		}
		t.addRecord(r);
		d.addTable(t);
		return d;
	}

	static List<?> rows(String sql) {
		// The session is closed in finally even when the query throws.
		Session s = HbSessionAuxiliar.getInstance().openSession();
		try {
			return s.createSQLQuery(sql).list();
		} finally {
			s.close();
		}
	}

	static String row(String sql) {
		List<?> l = rows(sql);
		// Returns null for no rows. A multi-column row comes back as Object[] and is printed as
		// "[N, 912345678, OF01 ]". A single column, such as count(*), goes through String.valueOf
		// and gives "2".
		return l.isEmpty() ? null : l.get(0) instanceof Object[] ? Arrays.toString((Object[]) l.get(0)) : String.valueOf(l.get(0));
	}

	static void send(Detail d) throws Exception {
		Detail reply = UCIClient.send(d);
		// Unless the code is "0", fails with the reply's user message as the assertion text.
		assertEquals(reply.getResponse().getUserMessage(), "0", reply.getResponse().getCode());
	}

	@Test
	public void newNaturalPersonIsInsertedThenUpdatedAndSkippedWithoutBpm() throws Exception {
		// The first BPM message for person 300 inserts SCLIF01 and SCLIF22 rows.
		send(person("2008", "BPM00000001", "300", "IDENTIFICACION", "0912345678", "CTIPOIDENTIFICACION", "CED", "NOMBRELEGAL", "ANA PEREZ",
				"CPAIS", "EC", "CUSUARIO_OFICIALPERSONA", "OFICIAL1", "FNACIMIENTO", java.sql.Date.valueOf("1985-03-15"), "CESTADOCIVIL", "2"));
		// The leading zero is lost, since docume is numeric. CED gives tipdoc N. The birth date is
		// split into year, month and day. The officer OF01, nationality, branch 5 and entry year
		// come from the seeded mapping, country and company rows.
		assertEquals("[N, 912345678, ANA PEREZ, OF01 , ECUATORIANA    , 1985, 3, 15, C, 5, 2024, null]",
				row("select tipdoc, docume, trim(nombr1), ofictr, nacion, añonac, mesnac, dianac, edociv, agecap, añoing, nomflg from adsfd02azu.sclif01 where docume = 912345678"));
		assertEquals("[N, 912345678, OF01 ]", row("select tipdoc, docume, captcl from adsfd02azu.sclif22 where docume = 912345678"));

		// A second BPM message updates the same row (count stays 1) and sets nomflg to 1.
		send(person("2008", "BPM00000002", "300", "IDENTIFICACION", "0912345678", "CTIPOIDENTIFICACION", "CED", "NOMBRELEGAL", "ANA PEREZ LOPEZ"));
		assertEquals("[1, ANA PEREZ LOPEZ, 1]", row("select count(*), trim(nombr1), nomflg from adsfd02azu.sclif01 where docume = 912345678 group by nombr1, nomflg"));

		// With a WEB id, SCLIF01 keeps the previous name while SCLIF22 takes the new one.
		send(person("2008", "WEB00000003", "300", "IDENTIFICACION", "0912345678", "CTIPOIDENTIFICACION", "CED", "NOMBRELEGAL", "OTRO NOMBRE"));
		assertEquals("ANA PEREZ LOPEZ", row("select trim(nombr1) from adsfd02azu.sclif01 where docume = 912345678"));
		assertEquals("OTRO NOMBRE", row("select trim(nombr1) from adsfd02azu.sclif22 where docume = 912345678"));
	}

	@Test
	public void phonesAndCorrespondenceAddressesReplaceTheRows() throws Exception {
		// With only phone 1 left, the replication writes two rows: that phone and the
		// correspondence address.
		UCIServerTest.sql("delete from tpersonatelefonos where stelefono = 2");
		send(person("2008", "BPM00000010", "100"));
		assertEquals("2", row("select count(*) from adsfd02azu.sclif02 where docume = 1712345678"));
		UCIServerTest.sql("insert into tpersonatelefonos values (100, 2, " + F + ", 1, 'CEL', '0991234567', null)");
		send(person("2008", "BPM00000011", "100"));
		List<?> l = rows("select consec, trim(direc1), trim(direc2), trim(ciudad), trim(area), trim(telefo), trim(telex), trim(codpos) from adsfd02azu.sclif02 where docume = 1712345678 order by consec");
		// Three rows, not five, so the earlier rows were replaced rather than appended to.
		assertEquals(3, l.size());
		// Both phones take the DO address as their text. TEL goes to telefo with its area 2, while
		// CEL goes to telex.
		assertEquals("[1, AV AMAZONAS 100, , QUITO, 2, 022345678, , 170101]", Arrays.toString((Object[]) l.get(0)));
		assertEquals("[2, AV AMAZONAS 100, , QUITO, , , 0991234567, 170101]", Arrays.toString((Object[]) l.get(1)));
		// The CE address gets consec 98. Its text, too long for direc1, is split across direc1 and
		// direc2, here after NUMERO.
		assertEquals("[98, CALLE DE LA CORRESPONDENCIA NUMERO, 25 Y AV 10 DE AGOSTO, QUITO, , , , 170102]", Arrays.toString((Object[]) l.get(2)));
	}

	@Test
	public void aFailedPhoneReplicationIsUndoneAndAnswered() throws Exception {
		send(person("2008", "BPM00000030", "100"));
		String phones = row("select count(*) from adsfd02azu.sclif02 where docume = 1712345678");
		Detail noAddress = person("2008", "BPM00000031", "100");
		// A null address makes the request fail with code 999. The phone count afterwards matches
		// the count before.
		noAddress.setIpaddress(null);
		Detail reply = UCIClient.send(noAddress);
		assertEquals("999", reply.getResponse().getCode());
		assertEquals(phones, row("select count(*) from adsfd02azu.sclif02 where docume = 1712345678"));
		// without the cpersona criterion the identification fields name the client
		send(person("2008", "BPM00000032", null, "IDENTIFICACION", "1712345678", "CTIPOIDENTIFICACION", "CED"));
		// a client that SCLIF01 refuses (GENERO wider than SEXO) leaves no SCLIF22 row either
		UCIClient.send(person("2008", "BPM00000033", "300", "IDENTIFICACION", "0923456789", "CTIPOIDENTIFICACION", "CED", "NOMBRELEGAL", "PEDRO", "GENERO", "MAS"));
		assertEquals("0", row("select count(*) from adsfd02azu.sclif22 where docume = 923456789"));
	}

	@Test
	public void aCityWithoutRowAndAnIdentificationWithoutTypeAreReplicated() throws Exception {
		// First replication of person 400 creates its rows.
		send(person("2008", "BPM00000040", "400", "IDENTIFICACION", "0102030405", "CTIPOIDENTIFICACION", "CED", "NOMBRELEGAL", "LUIS"));
		// the address's city has no TCIUDADES row: its name is blank
		assertEquals("[98, CALLE 1, ]", row("select consec, trim(direc1), trim(ciudad) from adsfd02azu.sclif02 where docume = 102030405"));
		// the type of identification comes from the person
		send(person("2008", "BPM00000041", "400", "IDENTIFICACION", "0102030405", "NOMBRELEGAL", "LUIS RUIZ"));
		// The second message carries no CTIPOIDENTIFICACION, yet it updates the same client.
		assertEquals("LUIS RUIZ", row("select trim(nombr1) from adsfd02azu.sclif01 where docume = 102030405"));
	}

	@Test
	public void economicDataUpdatesSclif38AndTheOccupation() throws Exception {
		// Creates the SCLIF01 row for person 100 with a BPM id. The economic transactions that
		// follow use WEB ids and still update SCLIF38 and the occupation.
		send(person("2008", "BPM00000020", "100", "IDENTIFICACION", "1712345678", "CTIPOIDENTIFICACION", "CED", "NOMBRELEGAL", "ANA"));
		send(person("3203", "WEB00000021", "100", "NEGOCIOPROPIO", "1"));
		// NEGOCIOPROPIO 1 gives rlabor P. fultra is the year and month of the seeded work start.
		assertEquals("[P, 201903]", row("select rlabor, fultra from adsfd02azu.sclif38 where docume = 1712345678"));
		assertEquals("INGENIERO", row("select trim(oficio) from adsfd02azu.sclif01 where docume = 1712345678"));
		send(person("3204", "WEB00000022", "100", "CODIGOACTIVIDAD", "A0111"));
		// From the seeded rows: ingnet = I 900 − E 300 = 600, tactiv = A 1000, tpasiv = P 400,
		// tpatri = 1000 − 400 = 600.
		assertEquals("[A0111, 600.00, 1000.00, 400.00, 600.00, 201903]",
				row("select trim(actiec), ingnet, tactiv, tpasiv, tpatri, fultra from adsfd02azu.sclif38 where docume = 1712345678"));
		send(person("3313", "WEB00000023", "200"));
		// For legal person 200 the values are the earlier sheet's cajabancos, deudabancaria and
		// capitalsocial, not the 9s of the later sheet. No SCLIF01 row is created.
		assertEquals("[N, 100.00, 5000.00, 2000.00, 3000.00]", row("select tipdoc, ingnet, tactiv, tpasiv, tpatri from adsfd02azu.sclif38 where docume = 1790012345001"));
		assertNull(row("select docume from adsfd02azu.sclif01 where docume = 1790012345001"));
	}
}
