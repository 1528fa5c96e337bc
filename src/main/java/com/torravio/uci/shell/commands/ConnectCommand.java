/*
 * Points the shell at another UCI server. The given URL is opened once as a reachability check,
 * and only if that succeeds is a new Manager built on it and installed in the shell. An I/O
 * failure leaves the current manager in place and only prints the exception's message.
 */
package com.torravio.uci.shell.commands;

import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.fit.uci.monitor.Manager;
import com.torravio.uci.shell.OfflineCommand;
import com.torravio.uci.shell.UCIShell;
import com.torravio.uci.shell.UCIShellCommand;
import com.torravio.uci.shell.UCIShellParameter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Comando utilizado para cambiar la URL de llamada al UCI en caso de que se 
 * requiera trabajar sobre otro servidor.
 * 
 */
@OfflineCommand
public class ConnectCommand extends UCIShellCommand {

	@Override
	public List<String> getAliases() {
		return Arrays.asList(new String[] { "connect", "con" });
	}

	@Override
	public String getDescription() {
		return "Cambia la conexion a UCI";
	}

	@Override
	public Collection<UCIShellParameter> getParameters() {
		return Arrays.asList(new UCIShellParameter[] { new UCIShellParameter("URL", "URL Base de UCI", true) });
	}

	public boolean execute(UCIShell shell, List<String> parameters) throws UCIException {
		if (parameters.isEmpty()) {
			UCIShell.println("Debe especificar la URL de la instancia UCI a la que se quiere conectar, por ejemplo: http://127.0.0.1:8180/UCI/UCI");
			return false;
		}
		// new URL throws MalformedURLException, a subclass of IOException. A badly formed address
		// is therefore handled by the same catch block, and the command still returns true.
		try {
			URL url = new URL(parameters.get(0));
			URLConnection test = url.openConnection();
			test.connect();
			// Only HTTP connections are explicitly disconnected after the check; other URL schemes
			// are left as opened.
			if (test instanceof HttpURLConnection) {
				((HttpURLConnection) test).disconnect();
			}
			UCIShell.println("\n\tConectado al servidor UCI 2.0");
			UCIShell.println("\n\t" + url + "\n\n");
			// setManager runs after the success messages are printed, and only when connect() did
			// not throw.
			shell.setManager(new Manager(url));
		} catch (IOException e) {
			UCIShell.println(e.getLocalizedMessage());
		}
		return true;
	}
}
