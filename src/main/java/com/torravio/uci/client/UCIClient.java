package com.torravio.uci.client;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.commons.configuration.Configuration;

/**
 * Cliente de UCI: envia un objeto Java por socket a un dispositivo de UCI que lee cabecera tipo 6
 * y devuelve el objeto de respuesta (uciclient.properties: uci.host, uci.port, uci.timeout en
 * segundos).
 */
public class UCIClient {

	/**
	 * Envia un Detail y devuelve el Detail de respuesta; un error de comunicacion vuelve como la
	 * respuesta del mismo Detail.
	 */
	public static Detail send(Detail pDetail) {
		try {
			return (Detail) sendSerializable(pDetail);
		} catch (Exception e) {
			UCILogger.getInstance().throwing(e);
			pDetail.setResponse(new ExceptionHandler(e, pDetail.getLanguage() != null ? pDetail.getLanguage() : "es").manage());
			return pDetail;
		}
	}

	public static Object sendSerializable(Serializable pMessage) throws Exception {
		Configuration config = PropertiesHandler.getConfig("uciclient");
		return exchange(pMessage, config.getString("uci.host"), config.getInt("uci.port"), config.getInt("uci.timeout"));
	}

	public static Object send(String pMessage, String pHost, int pPort, int pTimeout) throws Exception {
		return exchange(pMessage, pHost, pPort, pTimeout);
	}

	private static Object exchange(Serializable pMessage, String pHost, int pPort, int pTimeout) throws Exception {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(pHost, pPort), pTimeout * 1000);
			socket.setSoTimeout(pTimeout * 1000);
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject(pMessage);
			out.flush();
			return new ObjectInputStream(socket.getInputStream()).readObject();
		}
	}
}
