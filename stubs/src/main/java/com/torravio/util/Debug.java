// Stand-in for the core banking framework's Debug (outside code that cannot be had): error traces.
package com.torravio.util;

import com.torravio.uci.client.UCILogger;

public class Debug {

	public static void error(Exception pException) {
		UCILogger.getInstance().debug("Error: " + pException.getMessage(), pException);
	}
}
