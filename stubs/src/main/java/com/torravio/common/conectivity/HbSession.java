// Stand-in for the core banking framework's HbSession (outside code that cannot be had):
// the Hibernate SessionFactory of the main database (H2), built from hibernate.cfg.xml.
package com.torravio.common.conectivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.jdbc.Work;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.type.ComponentType;

public class HbSession {

	public static final String DB_URL_PROPERTY = "uci.db.url";
	public static final String DEFAULT_DB_URL = "jdbc:h2:./data/uci;AUTO_SERVER=TRUE";
	public static final String SCHEMA_SCRIPT = "uci-schema.sql";
	public static final String SCHEMA_CHECK_TABLE = "TDISPOSITIVO";

	private static final Logger LOG = Logger.getLogger(HbSession.class);
	private static HbSession instance;

	private SessionFactory sessionFactory;
	private ThreadLocal<Session> session = new ThreadLocal<Session>();
	private final String schemaScript;

	private HbSession() {
		this("hibernate.cfg.xml", System.getProperty(DB_URL_PROPERTY, DEFAULT_DB_URL), SCHEMA_SCRIPT, SCHEMA_CHECK_TABLE);
	}

	/** La base de la url con la configuracion dada; el script crea su esquema si no tiene la tabla dada. */
	protected HbSession(String pConfig, String pUrl, String pSchemaScript, String pCheckTable) {
		Configuration cfg = new Configuration().configure(pConfig);
		cfg.setProperty("hibernate.connection.url", pUrl);
		this.sessionFactory = cfg.buildSessionFactory();
		this.schemaScript = pSchemaScript;
		LOG.info("Base de datos " + pUrl);
		createSchema(pUrl, pCheckTable);
	}

	public static synchronized HbSession getInstance() {
		if (instance == null) {
			instance = new HbSession();
		}
		return instance;
	}

	/** Las entidades ya estan en hibernate.cfg.xml; los nombres se aceptan y no cambian nada. */
	public static HbSession getInstance(String[] pEntityClassNames) {
		return getInstance();
	}

	public Session openSession() {
		return this.sessionFactory.openSession();
	}

	/** Sesion del hilo actual; se abre una nueva si no hay o si fue cerrada. */
	public Session getSession() {
		Session s = this.session.get();
		if (s == null || !s.isOpen()) {
			s = openSession();
			this.session.set(s);
		}
		return s;
	}

	/** Nombre de la clase mapeada a la tabla (sin esquema, sin distinguir mayusculas). */
	public String getBeanname(String pTable) {
		for (EntityPersister p : ((SessionFactoryImplementor) this.sessionFactory).getMetamodel().entityPersisters().values()) {
			if (p instanceof AbstractEntityPersister) {
				String table = ((AbstractEntityPersister) p).getTableName();
				table = table.substring(table.lastIndexOf('.') + 1);
				if (table.equalsIgnoreCase(pTable)) {
					return p.getEntityName();
				}
			}
		}
		return null;
	}

	/** Nombres de los atributos de la clave primaria del bean (los de su clase pk). */
	public List<String> getFieldsPrimaryKey(Class pBean) {
		ClassMetadata md = this.sessionFactory.getClassMetadata(pBean);
		if (md.getIdentifierType() instanceof ComponentType) {
			return new ArrayList<String>(Arrays.asList(((ComponentType) md.getIdentifierType()).getPropertyNames()));
		}
		List<String> l = new ArrayList<String>();
		l.add(md.getIdentifierPropertyName());
		return l;
	}

	/** Con una conexion del pool (una base en memoria sigue viva), crea el esquema si la base esta vacia. */
	private void createSchema(final String pUrl, final String pCheckTable) {
		Session s = openSession();
		try {
			s.doWork(new Work() {
				public void execute(Connection pCon) throws SQLException {
					ResultSet rs = pCon.getMetaData().getTables(null, null, pCheckTable, null);
					boolean exists = rs.next();
					rs.close();
					if (!exists) {
						LOG.info("Base de datos vacia, se crea el esquema con " + schemaScript);
						try {
							runScript(pCon);
						} catch (IOException e) {
							throw new SQLException(e.getMessage(), e);
						}
						pCon.commit();
					}
				}
			});
		} catch (RuntimeException e) {
			throw new IllegalStateException("No se pudo crear el esquema de la base de datos " + pUrl + ": " + e.getMessage(), e);
		} finally {
			s.close();
		}
	}

	/** Ejecuta el script; cada sentencia termina con ';' al final de una linea (fuera de bloques $$). */
	private void runScript(Connection pCon) throws IOException, SQLException {
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(schemaScript);
		if (in == null) {
			in = HbSession.class.getClassLoader().getResourceAsStream(schemaScript);
		}
		if (in == null) {
			throw new IllegalStateException("No se encuentra " + schemaScript + " en el classpath");
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		Statement st = pCon.createStatement();
		try {
			StringBuilder sql = new StringBuilder();
			boolean inBlock = false;
			String line;
			while ((line = br.readLine()) != null) {
				String t = line.trim();
				if (!inBlock && (t.length() == 0 || t.startsWith("--"))) {
					continue;
				}
				if ((line.split("\\$\\$", -1).length - 1) % 2 == 1) {
					inBlock = !inBlock;
				}
				if (!inBlock && t.endsWith(";")) {
					sql.append(line.substring(0, line.lastIndexOf(';')));
					st.execute(sql.toString());
					sql.setLength(0);
				} else {
					sql.append(line).append('\n');
				}
			}
			if (sql.toString().trim().length() > 0) {
				st.execute(sql.toString());
			}
		} finally {
			st.close();
			br.close();
		}
	}

	/**
	 * Aritmetica de fechas de Oracle que H2 no acepta: sysdate, sysdate - ?, BETWEEN ? AND ? + n y
	 * (?) - n (n dias; H2 toma ese parametro como numero). En hibernate.cfg.xml y, con LegacyNames,
	 * en hibernate-auxiliar.cfg.xml.
	 */
	public static class OracleSql implements org.hibernate.resource.jdbc.spi.StatementInspector {

		private static final long serialVersionUID = 1L;

		public String inspect(String pSql) {
			return pSql.replaceAll("(?i)\\bsysdate\\s*-\\s*\\?", "DATEADD(DAY, -CAST(? AS INT), LOCALTIMESTAMP)").replaceAll("(?i)\\bsysdate\\b", "LOCALTIMESTAMP")
					.replaceAll("(?i)between\\s+\\?\\s+and\\s+\\?\\s*\\+\\s*(\\d+)", "BETWEEN CAST(? AS DATE) AND DATEADD(DAY, $1, CAST(? AS DATE))")
					.replaceAll("\\(\\?\\)\\s*-\\s*(\\d+)", "DATEADD(DAY, -$1, CAST(? AS DATE))");
		}
	}
}
