// Stand-in for the core banking framework's Uid (outside code that cannot be had): unique ids.
package com.torravio.common;

import java.util.UUID;

public class Uid {

	public static String getString() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
