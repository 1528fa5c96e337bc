/*
 * Defines the base for shell commands. Subclasses supply the aliases, the description, optional
 * parameters and the execute behaviour, and this class builds help text from them. The first alias
 * is the primary name, so every command needs at least one alias, and the remaining aliases are
 * listed as alternatives. The static lookup searches the collection returned by Servicios.load.
 */
package com.torravio.uci.shell;

import com.torravio.uci.common.UCIException;
import com.torravio.util.Servicios;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public abstract class UCIShellCommand {
	// implementation

	public String getShortHelp() {
		// With aliases ["connect", "c"] and no parameters, this gives "connect \n\t<description>
		// (Alias: c)". Parameters are joined by their string form.
		return getAliases().get(0) + " " + StringUtils.join(getParameters(), " ") + "\n\t" + getDescription()+ (getAliases().size() > 1 ? " (Alias: " + StringUtils.join(getAliases().subList(1, getAliases().size()), ", ") + ")" : "");
	}

	public String getHelp() {
		StringBuilder sb = new StringBuilder();
		sb.append(getAliases().get(0)).append(' ').append(StringUtils.join(getParameters(), " ")).append("\n\n");
		sb.append(getDescription()).append('\n');

		if (!getParameters().isEmpty()) {
			sb.append("\nopciones:\n\n");

			for (UCIShellParameter parameter : getParameters()) {
				// Each name is upper-cased and left-aligned in a 15-column field before its
				// description.
				sb.append(String.format(" %-15s%s\n", parameter.getName().toUpperCase(), parameter.getDescription()));
			}
		}

		if (getAliases().size() > 1) {
			sb.append("\nAlias: ").append(StringUtils.join(getAliases().subList(1, getAliases().size()), ", ")).append('\n');
		}

		return sb.toString();
	}

	// methods

	public abstract List<String> getAliases();

	public abstract String getDescription();

	/**
	 * Defaults to an empty list, so help shows no options section.
	 */
	public Collection<UCIShellParameter> getParameters() {
		return Arrays.asList();
	}

	public abstract boolean execute(UCIShell shell, List<String> parameters) throws UCIException;

	// static methods

	public static Collection<UCIShellCommand> values() {
		return Servicios.load(UCIShellCommand.class);
	}

	/**
	 * Reloads the commands on every call and returns the first one whose aliases contain the
	 * exact, case-sensitive word. It returns null when none match, which execute reports as
	 * "Comando no encontrado".
	 */
	public static UCIShellCommand getUCIShellCommand(String command) {
		for (UCIShellCommand shellCommand : values()) {
			if (shellCommand.getAliases().contains(command)) {
				return shellCommand;
			}
		}

		return null;
	}
}
