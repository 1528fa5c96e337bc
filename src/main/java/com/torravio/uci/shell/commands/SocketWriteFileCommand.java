package com.torravio.uci.shell.commands;

import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.fit.uci.monitor.TCPUtil;
import com.torravio.uci.shell.UCIShell;
import com.torravio.uci.shell.UCIShellCommand;
import com.torravio.uci.shell.UCIShellParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SocketWriteFileCommand extends UCIShellCommand {

	@Override
	public List<String> getAliases() {
		return Arrays.asList("socketwritefile", "sfw");
	}

	@Override
	public String getDescription() {
		return "Enviar un archivo como mensaje a UCI";
	}

	@Override
	public Collection<UCIShellParameter> getParameters() {
		return Arrays
				.<UCIShellParameter> asList(new UCIShellParameter(
						"nombre_archivo",
						"Ruta absoluta al archivo que se va a enviar", true));
	}

	@Override
	public boolean execute(UCIShell shell, List<String> parameters)
			throws UCIException {

		if (parameters.isEmpty()) {
			shell.println("Error: debe especificar la ruta a un archivo para enviar.");
			return false;
		}

		// readFile prints its own error and returns null, so an unreadable file ends the command
		// with false and nothing is sent.
		final String msg = readFile(parameters.get(0));

		if (msg == null)
			return false;

		try {
			// The connection is opened first so that getOut returns the stream of the shell's
			// current socket.
			shell.connect();
			TCPUtil.getInstance().write(shell.getOut(), msg,
					shell.getProperties());

		} catch (final Exception ex) {
			// Any failure while connecting or writing is rethrown as a UCIException with code "1",
			// keeping the original cause.
			throw new UCIException("1", ex.getMessage(), ex);
		}

		shell.println("Mensaje Enviado");
		return true;

	}

	/**
	 * Reads the whole file as text; returns null if it cannot be read.
	 */
	public String readFile(String path) {
		try {
			final File f = new File(path);
			final FileInputStream fin = new FileInputStream(f);

			int bytesRead = 0;
			byte[] b = new byte[999];

			final ByteArrayOutputStream msg = new ByteArrayOutputStream();

			do {
				bytesRead = fin.read(b);
				// read returns -1 at end of stream, which ends the loop. The chunks of up to 999
				// bytes are joined and decoded once with the platform default charset, so a
				// character split between two chunks stays whole. An empty file gives "", not null.
				if (bytesRead > 0)
					msg.write(b, 0, bytesRead);
			} while (bytesRead > 0);

			fin.close();

			return msg.toString();
		} catch (final IOException ioe) {
			UCIShell.println("Error al leer el Archivo: " + ioe.getMessage());
			return null;
		}
	}

}
