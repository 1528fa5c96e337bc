/*
 * Sends a text message concurrently from several threads. Every parameter but the last is joined
 * with single spaces into the message and the last is the thread count; each thread runs a
 * SocketWriteFileThread, which opens its own socket to the configured address instead of using the
 * shell's connection. execute returns once the threads are started, without waiting for them.
 */
package com.torravio.uci.shell.commands;

import com.torravio.uci.common.UCIException;
import com.torravio.uci.shell.UCIShell;
import com.torravio.uci.shell.UCIShellCommand;
import com.torravio.uci.shell.UCIShellParameter;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SocketWriteThreadCommand extends UCIShellCommand{
	
	@Override
	public List<String> getAliases() {
		return Arrays.asList("socketwritethread", "swt");
	}

	@Override
	public String getDescription() {
		return "Envía mensajes de texto al UCI en varios hilos";
	}

	@Override
	public Collection<UCIShellParameter> getParameters() {
		return Arrays
				.<UCIShellParameter> asList(new UCIShellParameter(
						"mensaje [+]",
						"Mensaje que se enviará al UCI por el socket actualmente abierto. Pueden enviarse varios mensajes a la vez",
						true), new UCIShellParameter(
								"numero hilos",
								"Numero de hilos para ejecutar el envio del mensaje", true));
	}

	@Override
	public boolean execute(UCIShell shell, List<String> parameters)
			throws UCIException {
		if (parameters.isEmpty()) {
			shell.println("Error: debe especificar al menos un mensaje para enviar.");
			return false;
		}
		if (parameters.size() == 1) {
			shell.println("Error: debe especificar el numero de hilos a ejecutar");
			return false;
		}

		String msg = "";
		boolean first = true;

		// all parameters except the last one form the message
		for (int i = 0; i < parameters.size() - 1; i++) {
			final String op = parameters.get(i);
			if (first) {
				msg += op;
				first = false;
			} else
				msg += " " + op;
		}

		// This happens only when every message part is empty, for example parameters "" and 3; the
		// command then fails without printing anything.
		if (StringUtils.isEmpty(msg)) {
			return false;
		}
		
		int threads;
		try{
			threads = Integer.parseInt(parameters.get(parameters.size()-1));
		}catch(NumberFormatException nfe){
			shell.println("Error al leer el numero de hilos" + nfe.getMessage());
			return false;
		}
		
		try {
			for (int i = 0; i < threads; i++) {
				// The runnable is an inner class, so a new SocketWriteFileThreadCommand is created
				// only to supply its enclosing instance.
				Thread thread = new Thread((new SocketWriteFileThreadCommand()).new SocketWriteFileThread(msg));
				thread.start();
			}
		} catch (final Exception ex) {
			throw new UCIException("1", ex.getMessage(), ex);
		}
								
		
		shell.println("Mensaje Enviado");
		return true;
		
	}

}
