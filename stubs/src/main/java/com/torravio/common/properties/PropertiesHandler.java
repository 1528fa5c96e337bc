// Stand-in for the core banking framework's PropertiesHandler (outside code that cannot be had):
// <name>.properties read from the classpath, loaded once.
package com.torravio.common.properties;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class PropertiesHandler {

	private static final Map<String, Configuration> CONFIGS = new HashMap<String, Configuration>();

	private Configuration config;

	public PropertiesHandler(String pName) {
		this.config = getConfig(pName);
	}

	public static synchronized Configuration getConfig(String pName) {
		Configuration c = CONFIGS.get(pName);
		if (c == null) {
			String file = pName + ".properties";
			URL url = Thread.currentThread().getContextClassLoader().getResource(file);
			if (url == null) {
				url = PropertiesHandler.class.getClassLoader().getResource(file);
			}
			if (url == null) {
				throw new IllegalArgumentException("No se encuentra el archivo " + file + " en el classpath");
			}
			try {
				c = new PropertiesConfiguration(url);
			} catch (ConfigurationException e) {
				throw new IllegalArgumentException("No se pudo leer " + file + ": " + e.getMessage(), e);
			}
			CONFIGS.put(pName, c);
		}
		return c;
	}

	public String getStringValue(String pKey) {
		return this.config.getString(pKey);
	}

	public int getIntValue(String pKey) {
		return this.config.getInt(pKey);
	}
}
