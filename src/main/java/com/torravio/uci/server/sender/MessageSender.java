/*
 * One message sent to a device, optionally waiting for the reply. For a REQUEST, send registers
 * the object in the static WAITING map under its id before calling sendMessage. ConnectionProcesor
 * later finds the object with getWaiting and calls deliver, which wakes receive. For a REQUEST,
 * receive must follow send. It removes the registration whether or not a reply arrived.
 */
package com.torravio.uci.server.sender;

import com.torravio.uci.client.DeviceAddress;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.server.Controlador;
import com.torravio.uci.server.UCIServer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Envia un mensaje a un dispositivo y, si se pide, espera su respuesta: la respuesta es el mensaje
 * que llega al servidor con el mismo identificador (ConnectionProcesor).
 */
public class MessageSender {

	/**
	 * Maps id to the waiting send and is accessed only under its own lock; a later send with the
	 * same id replaces the earlier one.
	 */
	private static final Map<String, MessageSender> WAITING = new HashMap<String, MessageSender>();

	private final Serializable data;
	private final String id;
	private final DeviceAddress address;
	private final int timeout;
	private final SendType type;
	private Serializable response;
	private boolean answered = false;

	public MessageSender(Serializable data, String id, DeviceAddress address, int timeout, SendType type) {
		this.data = data;
		this.id = id;
		this.address = address;
		this.timeout = timeout;
		this.type = type;
	}

	public void send() throws Exception {
		Controlador device = UCIServer.getInstance().getDevice(address.getChannel(), address.getDevice());
		if (type == SendType.REQUEST) {
			synchronized (WAITING) {
				// Registered before sending, so a reply that arrives quickly still finds it.
				WAITING.put(id, this);
			}
		}
		Properties properties = new Properties();
		properties.put("id", id);
		properties.put("MESSAGE_TYPE", type.getCode());
		try {
			device.sendMessage(data, properties);
		} catch (Exception e) {
			// A failed send removes its registration before the exception is passed on.
			remove();
			throw e;
		}
	}

	public synchronized Serializable receive() throws Exception {
		// The timeout is in seconds, so 30 becomes a deadline 30000 ms from now.
		long end = System.currentTimeMillis() + timeout * 1000L;
		try {
			while (!answered && System.currentTimeMillis() < end) {
				// The loop checks again after each wakeup; Math.max(1, ...) avoids wait(0), which
				// would wait with no time limit.
				wait(Math.max(1, end - System.currentTimeMillis()));
			}
		} finally {
			remove();
		}
		if (!answered) {
			throw new UCIException("UCI-0020", "No se recibio respuesta del dispositivo " + address.getChannel() + "/"
					+ address.getDevice() + " para el mensaje " + id + " en " + timeout + " segundos");
		}
		return response;
	}

	private void remove() {
		synchronized (WAITING) {
			// Removes the entry only if it is still this instance, so a newer send with the same
			// id stays registered.
			if (WAITING.get(id) == this) {
				WAITING.remove(id);
			}
		}
	}

	/**
	 * El envio que espera la respuesta con ese identificador, o null.
	 */
	public static MessageSender getWaiting(String id) {
		synchronized (WAITING) {
			return id == null ? null : WAITING.get(id);
		}
	}

	public Serializable getData() {
		return data;
	}

	public synchronized void deliver(Serializable pResponse) {
		this.response = pResponse;
		this.answered = true;
		// Wakes the thread blocked in receive, which then sees answered set and returns the
		// response.
		notifyAll();
	}
}
