/*
 * Base for connectors bound to one XLS file and configured by a '#'-joined PATH and STRUCTURE
 * string. setParameters parses that string into path and structure, and startup calls the
 * subclass's initPointer before marking the connector running and connected. shutdown clears both
 * flags. startup is synchronized and uses monitor with wait and notifyAll, so a concurrent startup
 * waits for one already in progress.
 */
package com.torravio.uci.server.xls;

import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.server.Controlador;
import com.torravio.uci.server.manager.DeviceEventTypes;
import com.torravio.uci.server.manager.ParameterDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public abstract class AbstractXLSFile extends Controlador {

	/**
	 * Indica que hay un arranque en curso
	 */
	protected boolean monitor = false;

	/**
	 * service and connect start false: the first startup opens the file.
	 */
	protected boolean service = false;

	/**
	 * Set together with service by startup and cleared with it by shutdown; isConnected returns
	 * it.
	 */
	protected boolean connect = false;

	protected String path = "";

	protected String structure = "";

	protected int count = 0;

	/**
	 * Logger
	 */
	protected UCILogger logger;

	public static final String P_PATH = "PATH";

	public static final String P_STRUCTURE = "STRUCTURE";

	public void disconnect()
					throws Exception {
		// Only reports a DISCONNECT event; without a connection the UCIException is reported as an
		// ERROR event and rethrown wrapped.
		try {
			if (isConnected()) {
				addMessage("Cierre de comunicación: "+ path,
							DeviceEventTypes.DISCONNECT);
			} else {
				throw new UCIException("UCI-0015",
										"El conector ("
												+ this.name
												+ ") no dispone de conexión");
			}
		} catch (Exception e) {
			addMessage(e.getMessage(), DeviceEventTypes.ERROR);
			throw new Exception(e);
		}
	}

	/**
	 * Builds the form parseParametes reads back, each value prefixed by '#': PATH /data/a.xls with
	 * STRUCTURE S1 gives #/data/a.xls#S1. A null or empty value fails with PARAM-0001.
	 */
	public String formatParameters(Map pParameters)
					throws Exception {
		String data = "";
		String aux = (String) pParameters.get(P_PATH);
		if ((aux != null) && (aux.compareTo("") != 0))
			data += "#" + aux;
		else
			throw new UCIException("PARAM-0001", "PATH: VALOR REQUERIDO");
		aux = (String) pParameters.get(P_STRUCTURE);
		if ((aux != null) && (aux.compareTo("") != 0))
			data += "#" + aux;
		else
			throw new UCIException("PARAM-0001",
									"STRUCTURE: VALOR REQUERIDO");
		return data;
	}

	public String getExtraData() {
		return "Numero de mensajes procesados "
				+ this.count;
	}

	public String getStatus()
					throws Exception {
		return (this.service) ? "UP" : "DOWN";
	}

	/**
	 * A fresh map is built on each call, so every parse starts from new descriptors.
	 */
	private Map<String, ParameterDetail> initParameters()
					throws Exception {
		Map<String, ParameterDetail> m = new HashMap<String, ParameterDetail>();
		ParameterDetail d = new ParameterDetail(P_PATH,

												"Archivo XLS", String.class,
												true);
		m.put(d.getName(), d);
		d = new ParameterDetail(P_STRUCTURE,

								"Estructura registrada para el Archivo",
								String.class, true);
		m.put(d.getName(), d);
		return m;
	}

	public boolean isConnected()
					throws Exception {
		return this.connect;
	}

	public boolean isStarted()
					throws Exception {
		return this.service;
	}

	/**
	 * StringTokenizer skips empty tokens, so the leading '#' still gives exactly two tokens, path
	 * then structure. Any other count, such as a value containing '#', raises PARAM-0000. Null or
	 * empty input returns the descriptors with no values set.
	 */
	public Map parseParametes(String pParameters)
					throws Exception {
		Map m = initParameters();
		if (pParameters != null && pParameters.compareTo("") != 0) {
			StringTokenizer st = new StringTokenizer(pParameters, "#");
			List<String> l = new ArrayList<String>();
			while (st.hasMoreElements()) {
				l.add((String) st.nextElement());
			}
			if (l.size() == 2) {
				ParameterDetail d = (ParameterDetail) m.get(P_PATH);
				d.setValue(l.get(0));
				d = (ParameterDetail) m.get(P_STRUCTURE);
				d.setValue(l.get(1));
			} else {
				throw new UCIException("PARAM-0000",
										"ERROR DE CONFIGURACION");
			}
		}
		return m;
	}

	/**
	 * No file is opened here; that waits for startup and initPointer.
	 */
	public void setParameters(String pParameters)

	throws Exception {
		Map param = parseParametes(pParameters);

		this.path = ((ParameterDetail) param.get(P_PATH)).getValue();
		this.structure = ((ParameterDetail) param.get(P_STRUCTURE))
						.getValue();
		this.parameters = (new Properties());
		this.parameters.setProperty(P_PATH, this.path);
		this.parameters.setProperty(P_STRUCTURE,
									this.structure);

		addMessage("Se inicia la acceso de archivos (" + this.name
				+ ") en la ruta " + this.path,
					DeviceEventTypes.INIT);
		addMessage("Se establece la conexion para ("
				+ this.name + ") en la ruta "
				+ this.path, DeviceEventTypes.CONNECT);
	}

	public void shutdown()
					throws Exception {
		try {
			// Clearing service ends any subclass loop that polls it; a second call fails with
			// UCI-0013.
			if (this.service) {
				this.connect = false;
				this.service = false;
				addMessage("El servicio acceso de Archivos ("
									+ this.name + ") se ha Detenido",
							DeviceEventTypes.FINISH);
			} else {
				throw new UCIException("UCI-0013",

										"El acceso de archivos ("
												+ this.name
												+ ") ya está detenido");
			}
		} catch (Exception e1) {
			throw new Exception(e1);
		}
	}

	/**
	 * Called by startup before the flags are set, so if it throws, the connector stays down.
	 */
	public abstract void initPointer()
					throws Exception;

	public synchronized void startup()
					throws Exception {
		// Once woken after a successful start, a waiter sees service set and fails with UCI-0014.
		while (this.monitor) {
			wait();
		}
		try {
			this.monitor = true;
			if (!this.service) {
				initPointer();
				this.service = true;
				this.connect = true;
				this.monitor = false;
				addMessage("El servicio acceso de Mensajes de Archivo ("
									+ this.name + ") se ha Iniciado",
							DeviceEventTypes.INIT);
				notifyAll();
			} else {
				throw new UCIException(

				"UCI-0014",
									"El acceso DE ARCHIVOS ("
											+ this.name
											+ ") ya está iniciado");
			}
		} catch (Exception e1) {
			// Reset so that a failed start does not leave waiting threads blocked.
			this.monitor = false;
			notifyAll();
			throw new Exception(e1);
		}
	}
}
