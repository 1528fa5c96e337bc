/*
 * Stops a channel from the shell, in the same way the start command works. An empty argument list
 * prints an error and returns false. Otherwise the first argument goes to the shell's channel
 * validation, the manager's shutdown is called, and a confirmation naming the channel is printed.
 */
package com.torravio.uci.shell.commands;

import com.torravio.uci.common.UCIException;
import com.torravio.uci.shell.UCIShell;
import com.torravio.uci.shell.UCIShellCommand;
import com.torravio.uci.shell.UCIShellParameter;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Comando utilizado para detener un canal de UCI
 * 
 */
public class ChannelStopCommand extends UCIShellCommand {

	@Override
	public List<String> getAliases() {
		return Arrays.asList(new String[] { "channelstop", "cstop" });
	}

	@Override
	public String getDescription() {
		return "Detiene el canal especificado.";
	}

	@Override
	public Collection<UCIShellParameter> getParameters() {
		return Arrays.asList(new UCIShellParameter[] { new UCIShellParameter("Canal", "", true) });
	}

	@Override
	public boolean execute(UCIShell shell, List<String> parameters) throws UCIException {

		if (parameters.isEmpty()) {
			UCIShell.println("Error: no se especificó canal para detener.");
			return false;
		}

		// Arguments after the first are ignored.
		shell.validateChannel(parameters.get(0));
		shell.getManager().shutdown();
		UCIShell.println("Se ha detenido el canal " + parameters.get(0));
		return true;

	}

}
