/*
 * Ends the socket session by calling UCIShell's static close and then printing a confirmation. It
 * reads no arguments and returns true unless close throws.
 */
package com.torravio.uci.shell.commands;

import com.torravio.uci.common.UCIException;
import com.torravio.uci.shell.UCIShell;
import com.torravio.uci.shell.UCIShellCommand;

import java.util.Arrays;
import java.util.List;

/**
 * Comando utilizado para cerrar un socket cliente abierto previamente
 * 
 */
public class SocketClientCloseCommand extends UCIShellCommand {

	@Override
	public List<String> getAliases() {
		return Arrays.asList(new String[] { "socketclientclose", "scclose" });
	}

	@Override
	public String getDescription() {
		return "Cierra la comunicacion con un Socket Servidor de UCI";
	}

	@Override
	public boolean execute(UCIShell shell, List<String> parameters) throws UCIException {

		// No check for an open client is made here, and the confirmation follows whenever close
		// returns normally.
		UCIShell.close();
		UCIShell.println("Se ha cerrado la conexion con el Socket ");
		return true;
	}

}
