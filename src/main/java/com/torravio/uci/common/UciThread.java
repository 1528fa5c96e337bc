package com.torravio.uci.common;

/**
 * Hilo base de UCI.
 */
public class UciThread extends Thread {

	public UciThread() {
		super();
	}
}
