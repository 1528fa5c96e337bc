/*
 * Immutable channel and device pair, plus the device that receives the response.
 */
package com.torravio.uci.client;

import java.io.Serializable;

/**
 * Direccion de un dispositivo: canal, dispositivo y dispositivo de respuesta.
 */
public class DeviceAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String channel;
	private final String device;
	private final String responseDevice;

	/**
	 * Without a separate response device, the response goes to the same device: ("C","D") equals
	 * ("C","D","D").
	 */
	public DeviceAddress(String channel, String device) {
		this(channel, device, device);
	}

	public DeviceAddress(String channel, String device, String responseDevice) {
		this.channel = channel;
		this.device = device;
		this.responseDevice = responseDevice;
	}

	public String getChannel() {
		return channel;
	}

	public String getDevice() {
		return device;
	}

	public String getResponseDevice() {
		return responseDevice;
	}
}
