/*
 * Starts a channel from the shell. The command checks that a channel name was given, passes it to
 * the shell's channel validation, then calls the manager's startup and prints the name. It also
 * offers tab completion of channel names through CompletorUtils.
 */
package com.torravio.uci.shell.commands;

import com.torravio.uci.common.UCIException;
import com.torravio.uci.shell.CompletorUtils;
import com.torravio.uci.shell.UCIShell;
import com.torravio.uci.shell.UCIShellCommand;
import com.torravio.uci.shell.UCIShellParameter;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import jline.Completor;

/**
 * Comando utilizado para iniciar un canal de UCI
 * 
 */
public class ChannelStartCommand extends UCIShellCommand implements Completor {

	@Override
	public List<String> getAliases() {
		return Arrays.asList(new String[] { "channelstart", "cs", "cstart" });
	}

	@Override
	public String getDescription() {
		return "Inicia el Canal";
	}

	@Override
	public Collection<UCIShellParameter> getParameters() {
		return Arrays.asList(new UCIShellParameter[] { new UCIShellParameter("Canal", "", true) });
	}

	@Override
	public boolean execute(UCIShell shell, List<String> parameters) throws UCIException {
		// With no arguments it prints an error and returns false before any manager call, so
		// parameters.get(0) below is never reached on an empty list.
		if (parameters.isEmpty()) {
			UCIShell.println("Error: no se especificó un canal para inciar.");
			return false;
		}

		// Only the first argument is used. It reaches validateChannel and the message, while the
		// startup call itself takes no argument.
		shell.validateChannel(parameters.get(0));
		shell.getManager().startup();
		UCIShell.println("Se ha iniciado el canal " + parameters.get(0));
		return true;
	}

	/**
	 * Completion is delegated entirely, so the returned position and the candidates added both
	 * come from CompletorUtils.completeChannels.
	 */
	public int complete(String buffer, int cursor, List candidates) {
		return CompletorUtils.completeChannels(buffer, cursor, candidates);
	}
}
