/*
 * Lists the devices of a channel as a four-column table, after passing the channel name to the
 * shell's validation. Up to four optional filters can follow the channel, and they go to the
 * manager's getServicesList in the order device, connector, status, connection. Each returned map
 * becomes one row of NAME, DESCRIPTION, STATUS and CONNECT.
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
import java.util.Map;

import jline.Completor;

/**
 * Comando utilizado para desplegar la lista de dispositivos creados por UCI
 * 
 */
public class ServiceListCommand extends UCIShellCommand implements Completor {

	/**
	 * Patron
	 */
	private static String PATTERN = "|%-20s|%-75s|%-10s|%-10s|\n";

	public List<String> getAliases() {
		return Arrays.asList(new String[] { "servicelist", "sl" });
	}

	public String getDescription() {
		return "Lista los dispositivos asociados al canal";
	}

	public Collection<UCIShellParameter> getParameters() {
		return Arrays.asList(new UCIShellParameter[] { new UCIShellParameter("Canal", "", true),
				new UCIShellParameter("Dispositivo", "Filtro de dispositivo. '%' para todos"), new UCIShellParameter("Conector", "Filtro por conector. '0' para todos"),
				new UCIShellParameter("Estado", "Filtro por estado. '0' para todos"), new UCIShellParameter("Conexion", "Filtro por conexion. '0' para todos") });
	}

	public boolean execute(UCIShell shell, List<String> parameters) throws UCIException {

		if (parameters.isEmpty()) {
			UCIShell.println("Error: No se especificó el nombre del canal.");
			return false;
		}

		shell.validateChannel(parameters.get(0));
		// A missing filter takes the default named in the parameter help: % for the device and 0
		// for the others. Filters are read by position, so a later one cannot be set without the
		// earlier ones. For example, "sl CH1 PUMP" sends PUMP, 0, 0, 0.
		String device = parameters.size() > 1 ? parameters.get(1) : "%";
		String connector = parameters.size() > 2 ? parameters.get(2) : "0";
		String estatus = parameters.size() > 3 ? parameters.get(3) : "0";
		String connection = parameters.size() > 4 ? parameters.get(4) : "0";

		List<Map<String, Object>> l = shell.getManager().getServicesList(device, connector, estatus, connection);
		// The widths 20, 75, 10 and 10 match PATTERN's four fields, so the rules align with the
		// columns.
		UCIShell.println(20, 75, 10, 10);
		UCIShell.printf(PATTERN, "NOMBRE", "CONTROLADOR", "ESTADO", "CONEXION");
		UCIShell.println(20, 75, 10, 10);

		// The column headed CONTROLADOR is filled from the DESCRIPTION key.
		for (Map<String, Object> m : l) {
			UCIShell.printf(PATTERN, m.get("NAME"), m.get("DESCRIPTION"), m.get("STATUS"),
					m.get("CONNECT"));
		}
		UCIShell.println(20, 75, 10, 10);
		return true;
	}

	public int complete(String buffer, int cursor, List candidates) {

		return CompletorUtils.completeChannels(buffer, cursor, candidates);
	}
}
