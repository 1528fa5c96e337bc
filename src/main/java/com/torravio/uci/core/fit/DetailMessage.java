/*
 * Wraps a Detail so it can travel as a client Message; toString prints the Detail, or "null" when
 * none was given.
 */
package com.torravio.uci.core.fit;

import com.torravio.dto.management.Detail;
import com.torravio.uci.client.Message;

/**
 * Mensaje de cliente que lleva un Detail.
 */
public class DetailMessage implements Message {

	private static final long serialVersionUID = 1L;

	private final Detail detail;

	public DetailMessage(Detail pDetail) {
		this.detail = pDetail;
	}

	public Detail getDetail() {
		return this.detail;
	}

	@Override
	public String toString() {
		return String.valueOf(this.detail);
	}
}
