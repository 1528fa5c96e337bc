/*
 * Serves one accepted TCP connection on its own thread. It reads a single message, framed
 * according to the controller's parameters, and hands it to a ConnectionProcesor, which runs with
 * this reader's name as its identifier. The reply arrives later through sendMessage, which writes
 * and flushes it to the socket. Removing the reader and closing it is normally left to the owning
 * listener; run only does it itself when processing throws.
 */
package com.torravio.uci.server.tcp.rqrs;

import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.common.UciThread;
import com.torravio.uci.server.ConnectionProcesor;
import com.torravio.uci.server.Controlador;
import com.torravio.uci.server.tcp.TCPUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.Properties;

public class ReaderRqRs extends UciThread {

	private Controlador controlador = null;

	private Socket client = null;

	private UCILogger logger;

	private String name;

	private InputStream in;

	private OutputStream out;

	public ReaderRqRs(String pName, Socket pClient, Controlador pControlador) throws Exception {
		super();
		this.name = pName;
		this.client = pClient;
		// Both streams are obtained once, here, and are later closed together in close.
		this.in = this.client.getInputStream();
		this.out = this.client.getOutputStream();
		this.controlador = pControlador;
		this.logger = UCILogger.getInstance();
	}

	public String getReaderName() {
		return this.name;
	}

	public void run() {
		try {
			// Uses the thread's own name, not the reader name passed to the constructor.
			this.setName("ReaderRqRs/" + this.getName());
			this.process();
		} catch (Exception ex) {
			UCILogger.getLogger().warn("Errores al procesar un mensaje de entrada por tcp", ex);
			// The controller must be a UCIListenerRqRs for this cast; removal also closes the
			// socket and frees a connection slot.
			try {
				((UCIListenerRqRs) this.controlador).remove(this);
			} catch (Exception e) {
				this.logger.warning(e.getMessage());
			}
		}
	}

	/**
	 * Each resource is closed in its own try block, so a failure on one still lets the others
	 * close.
	 */
	public void close() {
		try {
			this.in.close();
		} catch (Exception e) {
			this.logger.warning(e.getMessage());
		}
		try {
			this.out.close();
		} catch (Exception e) {
			this.logger.warning(e.getMessage());
		}
		try {
			this.client.close();
		} catch (Exception e) {
			this.logger.warning(e.getMessage());
		}
	}

	public Serializable receiveMessage() throws Exception {
		UCIException e = new UCIException("UCI-0016", "El listener TCP (" + this.name + ") no posee Conexiones");

		if (this.client == null) {
			throw e;
		}

		TCPUtil util = TCPUtil.getInstance();
		InputStream clientIn = this.client.getInputStream();
		// TCPUtil splits the stream into one message according to the controller's header type,
		// length, token and timeout.
		Serializable data = util.read(clientIn, this.controlador.getParameters());
		this.controlador.setLastInputMessage(data.toString());
		return data;
	}

	public void sendMessage(Serializable pMessage, Properties pProperties) throws Exception {

		UCIException e = new UCIException("UCI-0016", "El listener TCP (" + this.name + ") no posee Conexiones");

		if (this.client == null) {
			throw e;
		}

		TCPUtil util = TCPUtil.getInstance();
		util.write(this.out, pMessage, this.controlador.getParameters());
		// Flushes so that the reply reaches the client immediately.
		this.out.flush();
		this.controlador.setLastOutputMessage(pMessage.toString());
	}

	private void process() throws Exception {
		// Handles exactly one message per connection.
		Serializable message = this.receiveMessage();
		ConnectionProcesor cp = new ConnectionProcesor(message, this.controlador);
		cp.setIden(this.name);
		cp.run();
	}

}
