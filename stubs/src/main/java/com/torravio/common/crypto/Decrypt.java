// Stand-in for the core banking framework's Decrypt (outside code that cannot be had): the
// password encryption of the core (SHA-256, hex) and whether the web side already encrypts
// (crypto.webencrypt in crypto.properties).
package com.torravio.common.crypto;

import com.torravio.common.properties.PropertiesHandler;

import org.apache.commons.codec.digest.DigestUtils;

public class Decrypt {

	public boolean isWebencrypt() {
		return PropertiesHandler.getConfig("crypto").getBoolean("crypto.webencrypt");
	}

	public String encrypt(String pText) {
		return DigestUtils.sha256Hex(pText);
	}
}
