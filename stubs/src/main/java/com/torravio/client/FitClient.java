// Stand-in for the core banking server's FitClient (outside code that cannot be had): sends a
// Detail as a Java object to the core's socket server (FitServer) and reads the reply Detail.
package com.torravio.client;

import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class FitClient {

	private final String host;

	private final int port;

	/** Segundos de espera de la respuesta */
	private final int timeout;

	/** "true" o "1": registra en el log el XML enviado y recibido */
	private final boolean register;

	public FitClient(String pHost, int pPort, int pTimeout, String pRegister) {
		this.host = pHost;
		this.port = pPort;
		this.timeout = pTimeout;
		this.register = "true".equalsIgnoreCase(pRegister) || "1".equals(pRegister);
	}

	public Detail sendSerializable(Detail pDetail) throws Exception {
		if (this.register) {
			TorravioLogger.getLogger().info("FitClient envia " + pDetail.toXml());
		}
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(this.host, this.port), this.timeout * 1000);
			socket.setSoTimeout(this.timeout * 1000);
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject(pDetail);
			out.flush();
			Detail response = (Detail) new ObjectInputStream(socket.getInputStream()).readObject();
			if (this.register) {
				TorravioLogger.getLogger().info("FitClient recibe " + response.toXml());
			}
			return response;
		}
	}
}
