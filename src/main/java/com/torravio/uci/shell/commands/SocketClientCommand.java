/*
 * Opens the socket session. If the shell already holds a client it refuses; otherwise it parses
 * the first argument into Properties with TCPUtil, stores them on the shell, calls
 * UCIShell.connect, and reports the ip-addr and port read back from those properties.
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
import java.util.Properties;

/**
 * Comando utilizado para establecer la comunicacion con el UCI bajo el canal Socket
 * 
 */
public class SocketClientCommand extends UCIShellCommand {

	@Override
	public List<String> getAliases() {
		return Arrays.asList(new String[] { "socketclient", "sclient" });
	}

	@Override
	public String getDescription() {
		return "Establece la comunicacion con un Socket Servidor de UCI";
	}

	@Override
	public Collection<UCIShellParameter> getParameters() {

		return Arrays.asList(new UCIShellParameter("Parametros", "String de parámetros", true));
	}

	@Override
	public boolean execute(UCIShell shell, List<String> parameters) throws UCIException {

		// Only one client is allowed at a time. This path returns false without parsing, and the
		// user must run socketclientclose first.
		if (shell.getClient() != null) {
			UCIShell.println("Error: Ya existe un cliente abierto. Debe cerrarlo primero antes de abrir otro. Vea el comando socketclientclose para mayor información.");
			return false;
		}
		// Any exception inside is wrapped in a UCIException. That includes an
		// IndexOutOfBoundsException from an empty argument list and a NumberFormatException from a
		// missing or non-numeric port.
		try {

			Properties props = TCPUtil.getInstance().processParametersTCP(parameters.get(0));
			// The properties are stored before connect is called, which lets the static connect
			// use them through the shell.
			shell.setProperties(props);
			UCIShell.connect();
			UCIShell.println("Se ha establecido la comunicacion con " + props.getProperty("ip-addr") + ":"
					+ Integer.parseInt(props.getProperty("port")));
			return true;

		} catch (Exception e) {

			throw new UCIException("3", "", e);
		}
	}

}
