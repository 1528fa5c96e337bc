// Stand-in for the core banking framework's UserStatus (outside code that cannot be had):
// the status codes of a user (TUSUARIOS.CESTATUSUSUARIO).
package com.torravio.security.util;

public enum UserStatus {

	ACTIVO("ACT");

	private final String value;

	UserStatus(String pValue) {
		this.value = pValue;
	}

	public String getValue() {
		return this.value;
	}
}
