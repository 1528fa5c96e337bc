/*
 * Write-only connector: it rejects receiving and records each sent message as the last output.
 */
package com.torravio.uci.server.xls;

import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.UCIException;

import java.io.Serializable;
import java.util.Properties;

/**
 * 
 * 
 * Conector de Archivos XLS para el Servidor UCI
 * 
 */
public class UCIXLSWriter extends AbstractXLSFile {

	public UCIXLSWriter() {
		this.logger = UCILogger.getInstance();
	}

	public String getDescription()
					throws Exception {
		return "Conector FILEWriter que permite el grabar mensajes en archivos dado un prefijo y una ruta";
	}

	public Serializable receiveMessage()
					throws Exception {
		throw new UCIException(
								"UCI-0016",
								"EL CONTROLADOR DE ESCRITURA DE ARCHIVOS NO RECIBE MENSAJES");
	}

	public void sendMessage(Serializable pMessage,
							Properties pProperties)
					throws Exception {
		// Only the message text is recorded; pProperties is not read.
		setLastOutputMessage(pMessage.toString());
	}

	/**
	 * Nothing to open, so startup only sets the flags.
	 */
	public void initPointer()
					throws Exception {
	}
}
