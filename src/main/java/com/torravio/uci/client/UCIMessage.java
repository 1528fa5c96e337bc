/*
 * Plain data holder; Lombok's @Data generates its getters, setters, equals, hashCode and toString.
 */
package com.torravio.uci.client;

import java.io.Serializable;

import lombok.Data;

/**
 * Mensaje que UCISND reenvia a otro dispositivo.
 */
@Data
public class UCIMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String channel;
	private String device;
	private String responseDevice;
	private String type;
	private Serializable data;
	private String messageId;
	/**
	 * An int, so it is 0 when never set.
	 */
	private int timeout;
}
