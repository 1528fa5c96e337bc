/*
 * Shows the state of one device on a channel as a two-column label/value table. The first argument
 * goes to the shell's channel validation and the second to the manager's getServiceDetail. Each
 * row then reads one key of the returned map, except the CANAL row, which shows the manager's
 * getChannel value. Completion offers channel names only.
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
 * Comando utilizado para desplegar el detalle de un dispositivo.
 * 
 */
public class ServiceDetailCommand extends UCIShellCommand implements Completor {

	/**
	 * Patron de formato
	 */
	private static String PATTERN = "|%-40s|%-90s|\n";

	public List<String> getAliases() {
		return Arrays.asList(new String[] { "servicedetail", "sd" });
	}

	public String getDescription() {
		return "Muestra la informacion a detalle del estado de un dispositivo";
	}

	public Collection<UCIShellParameter> getParameters() {
		return Arrays.asList(new UCIShellParameter[] { new UCIShellParameter("Canal", "", true), new UCIShellParameter("Dispositivo", "", true) });
	}

	public boolean execute(UCIShell shell, List<String> parameters) throws UCIException {
		// Both channel and device are required. With fewer than two arguments it prints the usage
		// line from getShortHelp and returns false before any manager call.
		if (parameters.size() < 2) {
			UCIShell.println("Error: Debe especificar dos parámetros.");
			UCIShell.println("Modo de uso:");
			UCIShell.println(this.getShortHelp());
			return false;
		}

		shell.validateChannel(parameters.get(0));
		// Arguments after the second are ignored.
		String device = parameters.get(1);
		Map<String, Object> m = shell.getManager().getServiceDetail(device);

		// The rule widths 40 and 90 match the two PATTERN fields. The longest label, FECHA HORA
		// ULTIMO MENSAJE RECIBIDO, has 34 characters, so it fits the 40-wide column; %-40s pads
		// but does not cut, so a longer label would push the border out.
		UCIShell.println(40, 90);
		UCIShell.printf(PATTERN, "CANAL", shell.getManager().getChannel());
		UCIShell.printf(PATTERN, "NOMBRE", m.get("NAME"));
		UCIShell.printf(PATTERN, "ESTADO", m.get("STATUS"));
		UCIShell.printf(PATTERN, "DESCRIPCION", m.get("DESCRIPTION"));
		UCIShell.printf(PATTERN, "CONECTADO", m.get("CONNECT"));
		UCIShell.printf(PATTERN, "FECHA HORA INICIO", m.get("INIT DATE"));
		UCIShell.printf(PATTERN, "NUMERO DE MENSAJES RECIBIDOS", m.get("INPUT COUNT"));
		UCIShell.printf(PATTERN, "NUMERO DE MENSAJES ENVIADOS", m.get("OUTPUT COUNT"));
		UCIShell.printf(PATTERN, "ULTIMO MENSAJE RECIBIDO", m.get("LAST INPUT"));
		UCIShell.printf(PATTERN, "ULTIMO MENSAJE ENVIADO", m.get("LAST OUTPUT"));
		UCIShell.printf(PATTERN, "FECHA HORA ULTIMO MENSAJE RECIBIDO", m.get("LAST INPUT DATE"));
		UCIShell.printf(PATTERN, "FECHA HORA ULTIMO MENSAJE ENVIADO", m.get("LAST OUTPUT DATE"));
		UCIShell.printf(PATTERN, "PARAMETROS", m.get("PARAMETERS"));
		UCIShell.printf(PATTERN, "AGRUPAMIENTO", m.get("GROUPING"));
		UCIShell.printf(PATTERN, "INICIO AUTOMATICO", m.get("INIT"));
		// The other rows use upper-case word keys, but this row reads the dotted key
		// service.extra.
		UCIShell.printf(PATTERN, "INFORMACION ADICIONAL", m.get("service.extra"));

		UCIShell.println(40, 90);
		return true;
	}

	public int complete(String buffer, int cursor, List candidates) {

		return CompletorUtils.completeChannels(buffer, cursor, candidates);

	}
}
