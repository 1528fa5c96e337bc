/*
 * Sends one file's contents concurrently from several threads, each on its own TCP connection.
 * execute requires exactly a file path and a thread count, reads the file once, parses the count
 * and starts that many SocketWriteFileThread runnables sharing the message string. It returns
 * without waiting for them, so "Mensaje Enviado" only means the threads were started.
 */
package com.torravio.uci.shell.commands;

import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.fit.uci.monitor.TCPUtil;
import com.torravio.uci.shell.UCIShell;
import com.torravio.uci.shell.UCIShellCommand;
import com.torravio.uci.shell.UCIShellParameter;

import java.net.Socket;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SocketWriteFileThreadCommand extends UCIShellCommand {
	
	@Override
	public List<String> getAliases() {
		return Arrays.asList("socketwritefilethread", "sfwt");
	}

	@Override
	public String getDescription() {
		return "Enviar un archivo como mensaje a UCI, en varios hilos";
	}

	@Override
	public Collection<UCIShellParameter> getParameters() {
		return Arrays
				.<UCIShellParameter> asList(new UCIShellParameter(
						"nombre_archivo",
						"Ruta absoluta al archivo que se va a enviar", true),
						new UCIShellParameter(
						"numero_hilos",
						"Numero de hilos para ejecutar el envio del mensaje", true));
	}

	@Override
	public boolean execute(UCIShell shell, List<String> parameters)
			throws UCIException {

		if (parameters.isEmpty()) {
			shell.println("Error: debe especificar la ruta a un archivo para enviar.");
			return false;
		}
		if (parameters.size() == 1) {
			shell.println("Error: debe especificar el numero de hilos a ejecutar");
			return false;
		}
		if (parameters.size() != 2) {
			shell.println("Error: numero de parametros incorrecto");
			return false;
		}
		
		// readFile is an instance method, so a new command is created only to reuse it; null means
		// the read failed and readFile already printed why.
		SocketWriteFileCommand sfcmd = new SocketWriteFileCommand();
		final String msg = sfcmd.readFile(parameters.get(0));

		if (msg == null)
			return false;

		int threads;

		try{
			threads = Integer.parseInt(parameters.get(1));
		}catch(NumberFormatException nfe){
			shell.println("Error al leer el numero de hilos" + nfe.getMessage());
			return false;
		}
		
		try {
			// A count of zero or below starts no thread yet still reports success; failures inside
			// the threads are printed by run and never reach this catch.
			for (int i = 0; i < threads; i++) {
				Thread thread = new Thread(new SocketWriteFileThread(msg));
				thread.start();
			}
		} catch (final Exception ex) {
			throw new UCIException("1", ex.getMessage(), ex);
		}

		shell.println("Mensaje Enviado");
		return true;

	}
	
	/**
	 * Sends the message over its own socket to the configured address.
	 */
	protected class SocketWriteFileThread implements Runnable{

		private String message;
		
		public SocketWriteFileThread(String msg){
			this.message = msg;
		}
		
		@Override
		public void run() {
			// Address and port are taken from the shell's current instance when the thread runs;
			// the socket closes after the single write, and a non-numeric port fails in parseInt
			// and lands in the catch below.
			try (Socket socket = new Socket(
						UCIShell.getCurrentInstance().getProperties().getProperty("ip-addr"),
						Integer.parseInt(UCIShell.getCurrentInstance().getProperties().getProperty(
								"port")))) {
				TCPUtil.getInstance().write(					
						socket.getOutputStream(),
						this.message,
						UCIShell.getCurrentInstance().getProperties());
			} catch (Exception ex) {
				UCIShell.println("Error al procesar un mensaje: " + ex.getMessage());
			}			
		}
		
	}

}
