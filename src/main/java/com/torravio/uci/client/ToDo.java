package com.torravio.uci.client;

/**
 * Tarea programada del servidor UCI; devuelve el texto de su resultado.
 */
public interface ToDo {

	String execute(String pParameters) throws Exception;
}
