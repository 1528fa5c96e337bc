package com.torravio.uci.client;

import java.io.Serializable;

/**
 * Mensaje de un cliente de UCI.
 */
public interface Message extends Serializable {
}
