/*
 * Runs a loop on its own thread that takes each message from a Controlador and handles it with a
 * ConnectionProcesor, one message at a time. Consecutive socket timeouts are counted, and past a
 * limit they count as a lost connection. Any exception that ends the loop disconnects the
 * Controlador, and other errors are also logged and reported as an ERROR event.
 */
package com.torravio.uci.server.tcp;

import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.UciThread;
import com.torravio.uci.server.ConnectionProcesor;
import com.torravio.uci.server.Controlador;
import com.torravio.uci.server.manager.DeviceEventTypes;

import java.io.Serializable;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class Reader extends UciThread {

	private ConnectionProcesor cp = null;
	private Controlador listener = null;

	private int countError = 0;

	private UCILogger logger;
	/**
	 * Cleared through setRunning to stop the loop; it is only checked between messages, so a
	 * receive already in progress finishes first.
	 */
	private boolean running = true;

	public Reader(Controlador pListener)throws Exception 
	{
		this.listener = pListener;
		this.logger = UCILogger.getInstance();
	}

	
	public void setRunning(boolean running) {
		this.running = running;
	}

	public void run() {
		this.setName("Reader:" + this.getName());
		try {
			while (this.running) {
				try {
					Serializable message = this.listener.receiveMessage();
					this.cp = new ConnectionProcesor(message, this.listener);
					// run is called directly, so the message is handled on this thread before the
					// next receive.
					this.cp.run();
					this.countError = 0;
				} catch (SocketTimeoutException e1) {
					// after repeated timeouts the connection is treated as closed
					if (this.countError == 3) {
						// The count starts at 0, so timeouts one to three raise it to 3 and the
						// fourth consecutive timeout ends the loop.
						throw new SocketException("");
					}
					this.countError++;
					sleep(100);
				}
			}
		} catch (SocketException e) {
			try {
				this.listener.disconnect();
			} catch (Exception iE) {
				this.logger.throwing(iE);
			}
		} catch (Exception exception) {
			this.logger.throwing(exception);
			try {
				this.listener.disconnect();
			} catch (Exception iE) {
				this.logger.throwing(iE);
			}

			try {
				this.listener.addMessage(exception.getMessage(), DeviceEventTypes.ERROR);
			} catch (Exception iE) {
				this.logger.throwing(iE);
			}
		}
	}

}
