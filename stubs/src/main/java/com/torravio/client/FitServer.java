// Stand-in for the core banking server's socket service (outside code that cannot be had): each
// connection brings a Detail as a Java object; CoreServer processes it and the Detail goes back.
package com.torravio.client;

import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.facade.ejb.CoreServer;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class FitServer {

	/** Uso: FitServer <puerto> */
	public static void main(String[] args) throws Exception {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
		TorravioLogger.getLogger().info("Central escuchando en el puerto " + server.getLocalPort());
		while (true) {
			final Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	private static void serve(Socket pSocket) {
		try (Socket socket = pSocket) {
			Detail detail = (Detail) new ObjectInputStream(socket.getInputStream()).readObject();
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject(CoreServer.process(detail));
			out.flush();
		} catch (Exception e) {
			TorravioLogger.getLogger().error("Error en la central: " + e);
		}
	}
}
