/*
 * Prints help for the registered shell commands. With no argument it shows every command's short
 * help; with one argument it shows the full help of the first command whose aliases include it. It
 * also completes command aliases on tab.
 */
package com.torravio.uci.shell.commands;

import com.torravio.uci.common.UCIException;
import com.torravio.uci.shell.OfflineCommand;
import com.torravio.uci.shell.UCIShell;
import com.torravio.uci.shell.UCIShellCommand;
import com.torravio.uci.shell.UCIShellParameter;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import jline.Completor;

/**
 * Comando utilizado para mostrar ayuda
 * 
 */
@OfflineCommand
public class HelpCommand extends UCIShellCommand implements Completor {

	public List<String> getAliases() {
		return Arrays.asList(new String[] { "help", "h", "?" });
	}

	public String getDescription() {
		return "Presenta este mensaje de ayuda";
	}

	public Collection<UCIShellParameter> getParameters() {
		return Arrays.asList(new UCIShellParameter[] { new UCIShellParameter("Comando", "Comando del que mostrar la ayuda") });
	}

	public boolean execute(UCIShell shell, List<String> parameters) throws UCIException {
		if (parameters.isEmpty()) {
			for (UCIShellCommand command : UCIShellCommand.values()) {
				UCIShell.println(command.getShortHelp() + "\n");
			}
		} else {
			// Matching is an exact, case-sensitive lookup in each alias list. The first hit
			// returns at once, so a later command sharing that alias is never shown.
			for (UCIShellCommand command : UCIShellCommand.values()) {
				if (command.getAliases().contains(parameters.get(0))) {
					UCIShell.println(command.getHelp());
					return true;
				}
			}
			UCIShell.println("Comando no encontrado: " + parameters.get(0));
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	public int complete(String buffer, int cursor, List candidates) {
		for (UCIShellCommand command : UCIShellCommand.values()) {
			for (String alias : command.getAliases()) {
				// Only the first matching alias of each command is offered. For example, buffer
				// "c" gives "channelstart" from the channel start command, not "cs" or "cstart".
				// Returning 0 makes completion replace the buffer from its start.
				if (alias.startsWith(buffer)) {
					candidates.add(alias);
					break;
				}
			}
		}
		return 0;
	}
}
