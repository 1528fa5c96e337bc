// Stand-in for the core banking framework's HbSessionAuxiliar (outside code that cannot be had):
// the Hibernate sessions of the auxiliary database, the legacy core's tables, a second H2 database.
package com.torravio.common.conectivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HbSessionAuxiliar extends HbSession {

	public static final String DB_URL_PROPERTY = "uci.auxiliar.db.url";
	public static final String DEFAULT_DB_URL = "jdbc:h2:./data/auxiliar;AUTO_SERVER=TRUE";
	public static final String SCHEMA_SCRIPT = "uci-auxiliar-schema.sql";
	public static final String SCHEMA_CHECK_TABLE = "TCUENTA";

	private static HbSessionAuxiliar instance;

	private HbSessionAuxiliar() {
		super("hibernate-auxiliar.cfg.xml", System.getProperty(DB_URL_PROPERTY, DEFAULT_DB_URL), SCHEMA_SCRIPT, SCHEMA_CHECK_TABLE);
	}

	public static synchronized HbSessionAuxiliar getInstance() {
		if (instance == null) {
			instance = new HbSessionAuxiliar();
		}
		return instance;
	}

	/**
	 * El core legado acepta nombres de columna con @ (@srnam, @ate1); H2 solo entre comillas, asi que
	 * se escriben "@SRNAM". Aplica tambien HbSession.OracleSql.
	 */
	public static class LegacyNames extends OracleSql {

		private static final long serialVersionUID = 1L;

		private static final Pattern AT_NAME = Pattern.compile("(?<![\\w\"])@(\\w+)");

		public String inspect(String pSql) {
			String sql = super.inspect(pSql);
			Matcher m = AT_NAME.matcher(sql);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				m.appendReplacement(sb, "\"@" + m.group(1).toUpperCase() + "\"");
			}
			m.appendTail(sb);
			return sb.toString();
		}
	}
}
