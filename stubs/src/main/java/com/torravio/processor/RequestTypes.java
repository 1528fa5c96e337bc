// Stand-in for the core banking framework's RequestTypes (outside code that cannot be had):
// the request types of a Detail (header TIP).
package com.torravio.processor;

public enum RequestTypes {

	QUERY("CON"), MAINTENANCE("MAN");

	private final String type;

	RequestTypes(String pType) {
		this.type = pType;
	}

	public String getType() {
		return this.type;
	}
}
