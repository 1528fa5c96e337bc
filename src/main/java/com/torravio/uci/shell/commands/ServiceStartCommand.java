/*
 * Starts one device on a channel. Given at least two arguments, the channel name goes to the
 * shell's validation and the device name to the manager's startup call. A confirmation in
 * channel/device form is then printed, and completion offers channel names.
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
 * Comando utilizado para iniciar un dispositivo.
 * 
 */
public class ServiceStartCommand extends UCIShellCommand implements Completor {

	public List<String> getAliases() {
		return Arrays.asList(new String[] { "servicestart", "sstart" });
	}

	public String getDescription() {
		return "Inicia un dispositivo";
	}

	public Collection<UCIShellParameter> getParameters() {
		return Arrays.asList(new UCIShellParameter[] { new UCIShellParameter("Canal", "", true), new UCIShellParameter("Dispositivo", "", true) });
	}

	public boolean execute(UCIShell shell, List<String> parameters) throws UCIException {
		// Fewer than two arguments prints the usage from getShortHelp and returns false without
		// calling the manager. Arguments beyond the second are ignored.
		if (parameters.size() < 2) {
			UCIShell.println("Error: Debe especificar dos parámetros.");
			UCIShell.println("Modo de uso:");
			UCIShell.println(this.getShortHelp());
			return false;
		}
		shell.validateChannel(parameters.get(0));
		shell.getManager().startup(parameters.get(1));
		// For the arguments CH1 and PUMP, the message ends in CH1/PUMP.
		UCIShell.println("Se ha iniciado el servicio " + parameters.get(0) + "/" + parameters.get(1));
		return true;
	}

	public int complete(String buffer, int cursor, List candidates) {
		return CompletorUtils.completeChannels(buffer, cursor, candidates);
	}
}
