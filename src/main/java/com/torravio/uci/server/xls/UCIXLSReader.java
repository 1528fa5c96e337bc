/*
 * Reads rows from an XLS file on its own thread and hands each one to a ConnectionProcesor. The
 * connector stops itself when the reader has no more rows.
 */
package com.torravio.uci.server.xls;

import com.torravio.common.xls.XLSReader;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.server.ConnectionProcesor;
import com.torravio.uci.server.manager.DeviceEventTypes;

import java.io.Serializable;
import java.util.Map;
import java.util.Properties;

/**
 * 
 * Conector de Archivos XLS para el Servidor UCI
 * 
 */
public class UCIXLSReader extends AbstractXLSFile {

	private XLSReader xlsReader;

	/**
	 * Constructor Pública
	 */
	public UCIXLSReader() {
		this.logger = UCILogger.getInstance();
	}

	public String getDescription()
					throws Exception {
		return "Conector XLSWriter que permite el grabar mensajes en archivos dado un prefijo y una ruta";
	}

	public Serializable receiveMessage()
					throws Exception {
		// Each row map gets the configured structure under _STRUCTURE; a null row marks the end of
		// the file.
		Map<Object, Object> m = this.xlsReader.next();
		if (m == null) return null;
		m.put("_STRUCTURE", this.structure);
		return (Serializable) m;
	}

	public void run() {
		try {
			// Rows are processed one at a time on this thread. A null row calls shutdown, which
			// clears service and ends the loop. Any exception ends the loop and is logged and
			// reported.
			while (this.service) {
				Serializable message = receiveMessage();
				if (message != null) {
					ConnectionProcesor cp = new ConnectionProcesor(
																	message,
																	this);
					cp.run();
					setLastInputMessage(message.toString());
				} else {
					shutdown();
				}
			}
		} catch (Exception e) {
			this.logger.throwing(e);
			try {
				addMessage(e.getMessage(),
							DeviceEventTypes.ERROR);
			} catch (Exception e1) {
				this.logger.throwing(e1);
			}
		}
	}

	public void sendMessage(Serializable pMessage,
							Properties pProperties)
					throws Exception {
		throw new UCIException(
								"UCI-0016",
								"EL CONTROLADOR DE LECTURA DE ARCHIVOS NO ENVIA MENSAJES");
	}

	public void initPointer()
					throws Exception {
		this.xlsReader = new XLSReader(this.path);
		// Set before the thread starts because startup sets service only after this returns, and
		// run would otherwise see false and exit at once.
		this.service = true;
		new Thread(this, this.name).start();
	}
}
