/*
 * Closes the shell by calling its exit method, then returns false, whereas the successful paths of
 * the other commands return true.
 */
package com.torravio.uci.shell.commands;

import com.torravio.uci.shell.UCIShell;
import com.torravio.uci.shell.UCIShellCommand;

import java.util.Arrays;
import java.util.List;

/**
 * Comando utilizado para salir del UCI
 * 
 */
public class ExitCommand extends UCIShellCommand {

	@Override
	public List<String> getAliases() {
		return Arrays.asList(new String[] { "exit", "ex" });
	}

	@Override
	public String getDescription() {
		return "Cierra UCI Shell";
	}

	@Override
	public boolean execute(UCIShell shell, List<String> parameters) {
		shell.exit();
		return false;
	}
}
