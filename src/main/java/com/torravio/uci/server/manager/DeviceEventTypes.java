package com.torravio.uci.server.manager;

/**
 * Tipos de eventos de un dispositivo (tdispositivoeventos).
 */
public enum DeviceEventTypes {
	INIT, CONNECT, DISCONNECT, FINISH, ERROR
}
