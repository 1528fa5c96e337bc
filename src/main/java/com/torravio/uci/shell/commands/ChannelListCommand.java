/*
 * Prints a table of the channels that the shell's manager returns. It has three fixed-width
 * columns for name, running status and description, and each map in the list becomes one row built
 * from its NAME, STATUS and DESCRIPTION keys.
 */
package com.torravio.uci.shell.commands;

import com.torravio.uci.common.UCIException;
import com.torravio.uci.shell.UCIShell;
import com.torravio.uci.shell.UCIShellCommand;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Comando utilizado para listar los canales de UCI junto con información basica
 * de ellos
 * 
 */
public class ChannelListCommand extends UCIShellCommand {
	/**
	 * Patron
	 */
	private final String PATTERN = "|%-10s|%-15s|%-50s|\n";

	@Override
	public List<String> getAliases() {
		return Arrays.asList(new String[] { "channellist", "cl" });
	}

	@Override
	public String getDescription() {
		return "Lista los canales levantados en UCI";
	}

	@Override
	public boolean execute(UCIShell shell, List<String> parameters) throws UCIException {
		List<Map<String, Object>> l = shell.getManager().getChannelList();
		// The rule widths 10, 15 and 50 match the %-10s, %-15s and %-50s fields of PATTERN, so the
		// borders line up with the columns. Changing one means changing the other.
		UCIShell.println(10, 15, 50);
		UCIShell.printf(PATTERN, "NOMBRE", "CORRIENDO", "DESCRIPCION");
		UCIShell.println(10, 15, 50);

		for (Map<String, Object> m : l) {
			UCIShell.printf(PATTERN, m.get("NAME"), m.get("STATUS"), m.get("DESCRIPTION"));
		}
		UCIShell.println(10, 15, 50);

		return true;
	}
}
