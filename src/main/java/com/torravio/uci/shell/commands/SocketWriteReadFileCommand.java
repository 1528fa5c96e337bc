/*
 * Sends a file as SocketWriteFileCommand does, which connects the shell and writes to its output
 * stream, then reads the reply through the shell and prints the elapsed time. A false result from
 * the send, such as an unreadable file, skips the read and the timing.
 */
package com.torravio.uci.shell.commands;

import com.torravio.uci.common.UCIException;
import com.torravio.uci.shell.UCIShell;
import com.torravio.uci.shell.UCIShellParameter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class SocketWriteReadFileCommand extends SocketWriteFileCommand {

	/*
	 * (non-Javadoc)
	 *
	 * @see com.torravio.uci.shell.UCIShellCommand#getAliases()
	 */
	@Override
	public List<String> getAliases() {
		return Arrays.asList("socketwritereadfile", "sfwr");
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.torravio.uci.shell.UCIShellCommand#getDescription()
	 */
	@Override
	public String getDescription() {
		return "Enviar un archivo al UCI y mostrar la respuesta";
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.torravio.uci.shell.commands.SocketWriteFileCommand#getParameters()
	 */
	@Override
	public Collection<UCIShellParameter> getParameters() {
		return Arrays
				.<UCIShellParameter> asList(new UCIShellParameter(
						"nombre_archivo",
						"Ruta absoluta al archivo que se va a enviar", true));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.torravio.uci.shell.commands.SocketWriteFileCommand#execute(com.torravio
	 * .uci.shell.UCIShell, java.util.List)
	 */
	@Override
	public boolean execute(UCIShell shell, List<String> parameters)
			throws UCIException {

		// Timing starts before the file is read, so reading, connecting, sending and the reply all
		// count toward the printed delay, shown as seconds and milliseconds.
		final long start = System.currentTimeMillis();
		if (!super.execute(shell, parameters))
			return false;

		shell.readMessage();

		final Date date = new Date(System.currentTimeMillis() - start);
		shell.println("Demora: "
				+ new SimpleDateFormat("ss.SSS").format(date));
		return true;

	}

}
