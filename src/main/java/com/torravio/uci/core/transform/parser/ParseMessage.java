package com.torravio.uci.core.transform.parser;

import com.torravio.uci.client.Message;

/**
 * Procesador de canal que convierte respuestas ya leidas por un Parser en mensajes de cliente.
 */
public interface ParseMessage {

	Message serializableToMessage(Parser pResponse, String pChannel, String pDevice, Parser pRequest) throws Exception;
}
