package com.torravio.uci.shell.commands;

import com.torravio.uci.common.UCIException;
import com.torravio.uci.shell.UCIShell;
import com.torravio.uci.shell.UCIShellCommand;

import java.util.Arrays;
import java.util.List;

/**
 * Comando utilizado para leer mensajes desde el UCI enviados por el socket
 * previamente correctamente abierto
 * 
 */
public class SocketReadCommand extends UCIShellCommand {

	@Override
	public List<String> getAliases() {
		return Arrays.asList(new String[] { "socketread", "sr" });
	}

	@Override
	public String getDescription() {
		return "Leer un mensaje desde el UCI";
	}

	@Override
	public boolean execute(UCIShell shell, List<String> parameters) throws UCIException {

		// Reads a message through the socket opened by socketclient. Any parameters given are
		// ignored.
		UCIShell.readMessage();
		return true;
	}
}
