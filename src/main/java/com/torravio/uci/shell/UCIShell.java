/*
 * Runs an interactive command console. main builds the shell, whose constructor sets up a jline
 * reader with a persistent history and registers the shell as its own completor, then calls
 * execute in a loop. Each line is split on whitespace, and its first word is looked up as a
 * command alias while the rest become the parameters. While manager is null, only commands whose
 * class carries OfflineCommand can run or be completed. The static currentInstance is how
 * CompletorUtils and the static socket helpers reach the shared manager, properties, socket and
 * streams, and connect must run before readMessage can use the input stream.
 */
package com.torravio.uci.shell;

import com.torravio.common.logger.TorravioLogger;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.fit.uci.monitor.Manager;
import com.torravio.uci.core.fit.uci.monitor.TCPUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import jline.Completor;
import jline.ConsoleReader;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Data
public class UCIShell implements Completor {

	/**
	 * Assigned by each constructor call, so every static helper works on the most recently built
	 * shell; it is null before one exists.
	 */
	private static UCIShell currentInstance = null;
	// attributes
	private final List<String> parameters = new ArrayList<String>();
	private final ConsoleReader console;
	private Properties properties = null;
	/**
	 * A null manager means no connection, which limits both execution and completion to offline
	 * commands.
	 */
	private Manager manager;
	/**
	 * client, in and out are set together by connect and cleared together by close.
	 */
	private Socket client = null;
	private InputStream in = null;
	private OutputStream out = null;

	// main

	public static void main(String[] args) throws IOException {
		UCIShell shell = new UCIShell();
		while (shell.execute());
	}

	public static UCIShell getCurrentInstance() {
		return currentInstance;
	}

	public static void printf(String format, Object... args) {
		System.out.printf(format, args);
	}

	public static void println(Object obj) {
		System.out.println(obj);
	}

	/**
	 * Prints a table border: a '*', then for each width that many '-' followed by a '*'. For
	 * example, println(2, 3) prints "*--*---*".
	 */
	public static void println(int... pSize) {
		System.out.print("*");

		for (int i : pSize) {
			for (int j = 0; j < i; j++) {
				System.out.print("-");
			}

			System.out.print("*");
		}

		System.out.println();
	}

	// constructor

	public UCIShell() throws IOException {
		console = new ConsoleReader();
		console.setDefaultPrompt("UCI> ");
		console.setUseHistory(true);
		console.getHistory().setMaxSize(1000);
		console.getHistory().setHistoryFile(CompletorUtils.getHistoryFile());
		console.addCompletor(this);
		currentInstance = this;
	}

	/**
	 * Reads and runs one line and returns false only at end of input, where exit has already
	 * stopped the JVM. Every other outcome, including a failed command, returns true so the loop
	 * continues.
	 */
	private boolean execute() {
		try {
			String line = console.readLine();
			if (line == null) {
				this.exit();
				return false;
			} else if (line.isEmpty()) {
				return true;
			}

			parameters.clear();
			// For example, "connect  host 80" gives ["connect", "host", "80"]. Leading whitespace
			// would yield an empty first word, which is then looked up as the command name.
			parameters.addAll(Arrays.asList(line.split("\\s+")));
			String cmdString = parameters.remove(0);
			UCIShellCommand cmd = UCIShellCommand.getUCIShellCommand(cmdString);

			if (cmd != null) {
				// The check reads the annotation from the command's runtime class, so the
				// annotation must sit on the concrete class itself.
				if ((manager == null) && !cmd.getClass().isAnnotationPresent(OfflineCommand.class)) {
					UCIShell.println(
							"El comando '" + cmd.getAliases().get(0) + "' solo " + "está disponible al abrir una conexión. Ejecute " + "el comando connect para abrir una conexión " + "con UCI.");
				} else {
					cmd.execute(this, parameters);
				}
			} else {
				System.out.println("Comando no encontrado: " + cmdString);
			}
		} catch (UCIException ex) {
			UCIShell.println(ex.getMessage());
			return true;
		} catch (Exception ex) {
			UCIShell.println("Error al ejecutar el comando:");
			ex.printStackTrace();
			return true;
		}

		return true;
	}

	// implementation of Completor

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public int complete(String buffer, int cursor, List candidates) {
		// If the buffer starts with an alias plus a space, the argument text is handed to that
		// command's own completor, and the call returns the offset where replacement starts.
		// Otherwise, each command offers at most one alias that starts with the buffer, with a
		// trailing space, and 0 is returned.
		Collection<UCIShellCommand> commands = UCIShellCommand.values();

		// sin conexion solo se ofrecen los comandos offline
		if (manager == null) {
			ArrayList<UCIShellCommand> offlineCommands = new ArrayList<UCIShellCommand>(commands.size());

			for (UCIShellCommand command : commands) {
				if (command.getClass().isAnnotationPresent(OfflineCommand.class)) {
					offlineCommands.add(command);
				}
			}

			commands = offlineCommands;
		}

		for (UCIShellCommand command : commands) {
			for (String alias : command.getAliases()) {
				if (buffer.startsWith(alias + " ")) {
					if (command instanceof Completor) {
						// For buffer "chan ab" with cursor 7, space is 4, so buf is "ab", cur is 2
						// and the return value is 5. Taking the first space assumes the alias
						// itself has no spaces.
						int space = buffer.indexOf(' ');
						String buf = buffer.substring(space + 1);
						int cur = cursor - space - 1;
						((Completor) command).complete(buf, cur, candidates);
						return space + 1;
					}
					// A command that cannot complete its arguments offers no candidates for them.
					return 0;
				}
				else if (alias.startsWith(buffer)) {
					candidates.add(alias + " ");
					// Stops after the first matching alias so a command is not offered twice.
					break;
				}
			}
		}

		return 0;
	}

	// operations

	public void exit() {
		System.out.println("\nFinalizada la conexion con UCI");

		// A flush failure is only logged, and the process still exits with status 0.
		try {
			console.flushConsole();
		} catch (IOException ex) {
			TorravioLogger.getLogger().error(ex);
		}

		System.exit(0);
	}

	public void validateChannel(String pChannel) throws UCIException {
			getManager().setChannel(pChannel);
	}

	/**
	 * Reads one object from the stored input stream using the shell's properties and prints it.
	 * Any failure, including a missing connection, is rethrown as a UCIException with code "1".
	 */
	public static void readMessage() throws UCIException {
		try {
			UCIShell shell = UCIShell.getCurrentInstance();
			Serializable msg = null;
			msg = TCPUtil.getInstance().read(shell.getIn(), shell.getProperties());
			println("Mensaje Recibido");
			println(msg);
		} catch (Exception e) {
			throw new UCIException("1", e.getMessage(), e);
		}

	}
	/**
	 * Keeps an already open socket. Otherwise it opens one to the "ip-addr" and "port" properties,
	 * and a non-numeric or missing port makes parseInt throw.
	 */
	public static void connect() throws Exception {
		UCIShell shell = UCIShell.getCurrentInstance();
		// The socket opened by socketclient is used until socketclientclose.
		if (shell.getClient() != null && !shell.getClient().isClosed()) {
			return;
		}
		shell.setClient(new Socket(shell.getProperties().getProperty("ip-addr"), Integer
				.parseInt(shell.getProperties().getProperty("port"))));
		// A 10,000 ms read timeout makes a blocked read fail instead of hanging the console.
		shell.getClient().setSoTimeout(10000);
		shell.setIn(shell.getClient().getInputStream());
		shell.setOut(shell.getClient().getOutputStream());
	}
	
	/**
	 * Closes the output stream, the input stream and then the socket, each in its own try so one
	 * failure does not skip the rest. The finally blocks null each field so the next connect opens
	 * a fresh socket.
	 */
	public static void close() {
		UCIShell shell = UCIShell.getCurrentInstance();
		if (shell.getOut() != null) {
			try {
				shell.getOut().close();
			} catch (Exception e) {
				UCIShell.println("El outputStream ya esta cerrado: " + e);
			} finally {
				shell.setOut(null);
			}
		}
		if (shell.getIn() != null) {
			try {
				shell.getIn().close();
			} catch (Exception e) {
				UCIShell.println("El inputStream ya esta cerrado: " + e);
			} finally {
				shell.setIn(null);
			}
		}
		if (shell.getClient() != null) {
			try {
				shell.getClient().close();
			} catch (Exception e) {
				UCIShell.println("El socket ya esta cerrado: " + e);
			} finally {
				shell.setClient(null);
			}
		}
	}
}
