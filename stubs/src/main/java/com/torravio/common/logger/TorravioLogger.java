// Stand-in for the core banking framework's TorravioLogger (outside code that cannot be had):
// the framework's log4j logger.
package com.torravio.common.logger;

import org.apache.log4j.Logger;

public class TorravioLogger {

	private static final Logger logger = Logger.getLogger("TORRAVIO");

	public static Logger getLogger() {
		return logger;
	}
}
