/*
 * Sends one text message over the socket. All arguments are joined with single spaces into one
 * string, UCIShell.connect is called, and TCPUtil writes the string to the shell's output using
 * the shell's stored properties. Any exception on the way becomes a UCIException carrying the
 * original message.
 */
package com.torravio.uci.shell.commands;

import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.fit.uci.monitor.TCPUtil;
import com.torravio.uci.shell.UCIShell;
import com.torravio.uci.shell.UCIShellCommand;
import com.torravio.uci.shell.UCIShellParameter;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Comando utilizado para enviar mensajes al UCI bajo el canal Socket
 * 
 */
public class SocketWriteCommand extends UCIShellCommand {

	@Override
	public List<String> getAliases() {
		return Arrays.asList(new String[] { "socketwrite", "sw" });
	}

	@Override
	public String getDescription() {
		return "Envía un mensaje de texto al UCI";
	}

	@Override
	public Collection<UCIShellParameter> getParameters() {

		return Arrays.asList(new UCIShellParameter("mensaje [+]",
				"Mensaje a que se enviará al UCI por el socket actualmente abierto. Pueden enviarse varios mensajes a la vez", true));
	}

	@Override
	public boolean execute(UCIShell shell, List<String> parameters) throws UCIException {

		if (parameters.isEmpty()) {
			UCIShell.println("Debe especificar al menos un mensaje para enviar.");
			return false;
		}
		try {
			String msg = "";
			boolean first = true;
			// The first argument is added without a leading space and every later one with one, so
			// the arguments HELLO and WORLD are sent as HELLO WORLD.
			for (String op : parameters) {
				if (first) {
					msg += op;
					first = false;
				} else {
					msg += " " + op;
				}
			}

			UCIShell.connect();
			TCPUtil.getInstance().write(shell.getOut(), msg, shell.getProperties());

		} catch (Exception e) {
			throw new UCIException("1", e.getMessage());
		}

		// Reached only when connect and write did not throw.
		UCIShell.println("Mensaje Enviado");
		return true;
	}
}
