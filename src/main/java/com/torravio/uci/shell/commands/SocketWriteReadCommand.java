/*
 * Sends a text message as the parent command does, then reads the reply through the shell and
 * prints how long the round trip took. Nothing is read or timed when the send reports failure.
 */
package com.torravio.uci.shell.commands;

import com.torravio.uci.common.UCIException;
import com.torravio.uci.shell.UCIShell;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SocketWriteReadCommand extends SocketWriteCommand {

	/*
	 * (non-Javadoc)
	 *
	 * @see com.torravio.uci.shell.UCIShellCommand#getAliases()
	 */
	@Override
	public List<String> getAliases() {
		return Arrays.asList("socketwriteread", "swr");
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.torravio.uci.shell.UCIShellCommand#getDescription()
	 */
	@Override
	public String getDescription() {
		return "Enviar un mensaje de texto a UCI y mostrar respuesta.";
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.torravio.uci.shell.UCIShellCommand#execute(com.torravio.uci.shell.UCIShell
	 * , java.util.List)
	 */
	@Override
	public boolean execute(UCIShell shell, List<String> parameters)
			throws UCIException {

		final long start = System.currentTimeMillis();
		if (!super.execute(shell, parameters))
			return false;

		shell.readMessage();

		// The elapsed milliseconds are formatted as a date in ss.SSS, so 1234 ms prints 01.234 and
		// 61234 ms also prints 01.234, since minutes are dropped.
		final Date date = new Date(System.currentTimeMillis() - start);
		shell.println("Demora: "
				+ new SimpleDateFormat("ss.SSS").format(date));

		return true;
	}

}
