/*
 * Loads uci.properties once, with every system property copied over it, and caches any other named
 * properties file on its first request. getInstance and getConfig(name) both synchronize on the
 * class, so concurrent first calls build one configuration.
 */
package com.torravio.uci.common;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Parametros del servidor UCI (uci.properties). Una propiedad de sistema con el mismo nombre
 * prevalece sobre el archivo.
 */
public class Parameters {

	private static Parameters instance;

	private final PropertiesConfiguration config;

	private Parameters() throws Exception {
		config = new PropertiesConfiguration();
		// Delimiter parsing is off, so a value that contains commas stays one string.
		config.setDelimiterParsingDisabled(true);
		config.load(Parameters.class.getClassLoader().getResource("uci.properties"));
		// Every system property is added here, even keys that are absent from the file.
		for (String key : System.getProperties().stringPropertyNames()) {
			config.setProperty(key, System.getProperty(key));
		}
	}

	public static synchronized Parameters getInstance() throws Exception {
		if (instance == null) {
			instance = new Parameters();
		}
		return instance;
	}

	public static Configuration getConfig() throws Exception {
		return getInstance().config;
	}

	private static final java.util.Map<String, Configuration> CONFIGS = new java.util.HashMap<String, Configuration>();

	/**
	 * Otro archivo de parametros (<nombre>.properties); tambien aqui prevalece una propiedad de
	 * sistema con el mismo nombre.
	 */
	public static synchronized Configuration getConfig(String name) throws Exception {
		Configuration cfg = CONFIGS.get(name);
		if (cfg == null) {
			PropertiesConfiguration file = new PropertiesConfiguration();
			file.setDelimiterParsingDisabled(true);
			file.load(Parameters.class.getClassLoader().getResource(name + ".properties"));
			// Unlike the main file, only keys already in this file are overridden; a system
			// property with a new key is not added.
			for (java.util.Iterator<?> it = file.getKeys(); it.hasNext();) {
				String key = (String) it.next();
				if (System.getProperty(key) != null) {
					file.setProperty(key, System.getProperty(key));
				}
			}
			cfg = file;
			CONFIGS.put(name, cfg);
		}
		return cfg;
	}

	public String getValue(String key) {
		String value = System.getProperty(key);
		return value != null ? value : config.getString(key);
	}

	public String getStringValue(String key) {
		return getValue(key);
	}

	/**
	 * Boolean.parseBoolean returns false for a missing key and for any text other than true,
	 * ignoring case.
	 */
	public boolean getBooleanValue(String key) {
		return Boolean.parseBoolean(getValue(key));
	}

	/**
	 * A missing or non-numeric value throws NumberFormatException.
	 */
	public int getIntValue(String key) {
		return Integer.parseInt(getValue(key));
	}

	/**
	 * A system property yields a one-element array.
	 */
	public String[] getValues(String key) {
		String value = System.getProperty(key);
		return value != null ? new String[] { value } : config.getStringArray(key);
	}
}
