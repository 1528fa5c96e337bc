package com.torravio.uci.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torravio.dto.management.Detail;
import com.torravio.uci.shell.commands.ChannelListCommand;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class UCIShellTest {

	private static UCIShell shell;
	private static Method execute;
	private static final ExecutorService PEER = Executors.newSingleThreadExecutor();

	@BeforeClass
	public static void createShell() throws Exception {
		System.setProperty("jline.terminal", "jline.UnsupportedTerminal");
		System.setProperty("user.home", System.getProperty("java.io.tmpdir"));
		System.setIn(new ByteArrayInputStream(new byte[0]));
		shell = new UCIShell();
		execute = UCIShell.class.getDeclaredMethod("execute");
		execute.setAccessible(true);
	}

	@AfterClass
	public static void stopPeer() {
		PEER.shutdownNow();
	}

	/** Runs one command line through the shell, as typed at the prompt, and returns what it printed. */
	private static String type(String line) throws Exception {
		shell.getParameters().clear();
		PrintStream old = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			java.lang.reflect.Field console = UCIShell.class.getDeclaredField("console");
			console.setAccessible(true);
			jline.ConsoleReader reader = new jline.ConsoleReader(new ByteArrayInputStream((line + "\n").getBytes("UTF-8")),
					new java.io.PrintWriter(new ByteArrayOutputStream()));
			console.set(shell, reader);
			execute.invoke(shell);
		} finally {
			System.setOut(old);
		}
		return printed.toString("UTF-8");
	}

	@Test
	public void commandsAreFoundByAliasAndHelpShowsParameters() throws Exception {
		assertTrue(UCIShellCommand.getUCIShellCommand("cl") instanceof ChannelListCommand);
		assertNull(UCIShellCommand.getUCIShellCommand("nosuch"));
		assertEquals(19, UCIShellCommand.values().size());
		String help = type("help sl");
		assertTrue(help, help.contains("servicelist <CANAL> [DISPOSITIVO] [CONECTOR] [ESTADO] [CONEXION]"));
		assertTrue(type("help nosuch").contains("Comando no encontrado: nosuch"));
		assertTrue(type("nosuch").contains("Comando no encontrado: nosuch"));
	}

	@Test
	public void onlineCommandsAreRefusedBeforeConnect() throws Exception {
		assertTrue(type("cl").contains("El comando 'channellist' solo está disponible al abrir una conexión"));
		assertTrue(type("connect").contains("Debe especificar la URL"));
		type("connect http://127.0.0.1:1/UCI/UCI");
		assertNull(shell.getManager());
	}

	/** The peer reads one framed message on the socketclient connection and answers it, its first byte apart. */
	private Future<byte[]> peer(final ServerSocket server, final int length, final byte[] answer) {
		return PEER.submit(new Callable<byte[]>() {
			public byte[] call() throws Exception {
				try (Socket s = server.accept()) {
					byte[] frame = new byte[length];
					new DataInputStream(s.getInputStream()).readFully(frame);
					OutputStream out = s.getOutputStream();
					out.write(answer, 0, 1);
					out.flush();
					Thread.sleep(100);
					out.write(answer, 1, answer.length - 1);
					out.flush();
					Thread.sleep(300);
					return frame;
				}
			}
		});
	}

	@Test
	public void socketCommandsWriteAndReadEachHeaderType() throws Exception {
		shell.setManager(new com.torravio.uci.core.fit.uci.monitor.Manager("http://127.0.0.1:1/UCI/UCI"));
		// the server is down and the port closed: the user reads why
		assertTrue(type("cl").contains("Connection refused"));
		assertTrue(type("sclient C#T#127.0.0.1#1#XX#0#0#0#0").contains("Connection refused"));
		try (ServerSocket server = new ServerSocket(0)) {
			String params = "C#PEER#127.0.0.1#" + server.getLocalPort() + "#XX#";
			// header 0: two-byte big-endian length
			Future<byte[]> frame = peer(server, 6, new byte[] { 0, 3, 'a', 'd', 'e' });
			assertTrue(type("sclient " + params + "0#0#0#0").contains("Se ha establecido la comunicacion"));
			String out = type("swr hola");
			assertEquals("\u0000\u0004hola", new String(frame.get()));
			assertTrue(out, out.contains("Mensaje Recibido") && out.contains("ade") && out.contains("Demora"));
			type("scclose");
			// header 3: terminated by the ascii byte 10
			frame = peer(server, 5, "ok\n".getBytes());
			type("sclient " + params + "3#0#10#0");
			type("sw hola");
			assertEquals("hola\n", new String(frame.get()));
			assertTrue(type("sr").contains("ok"));
			type("scclose");
			// header 3 ended by the byte 0
			frame = peer(server, 5, "ok\0".getBytes());
			type("sclient " + params + "3#0#0#0");
			String zero = type("swr hola");
			assertTrue(zero, zero.contains("Mensaje Recibido") && zero.contains("ok"));
			assertEquals("hola\0", new String(frame.get()));
			type("scclose");
			// header 5: three ascii digits of length
			frame = peer(server, 7, "002si".getBytes());
			type("sclient " + params + "5#0#0#0");
			assertTrue(type("swr hola").contains("si"));
			assertEquals("004hola", new String(frame.get()));
			type("scclose");
			assertTrue(type("sfw /no/such/file").length() > 0);
		}
	}

	@Test
	public void headerSixWritesTheDetailMadeFromXml() throws Exception {
		shell.setManager(new com.torravio.uci.core.fit.uci.monitor.Manager("http://127.0.0.1:1/UCI/UCI"));
		Detail detail = new Detail();
		detail.setMessageId("M1");
		detail.findFieldByNameCreate("CUENTA").setValue("100");
		try (ServerSocket server = new ServerSocket(0)) {
			Future<Object> read = PEER.submit(new Callable<Object>() {
				public Object call() throws Exception {
					try (Socket s = server.accept()) {
						return new ObjectInputStream(s.getInputStream()).readObject();
					}
				}
			});
			type("sclient C#PEER#127.0.0.1#" + server.getLocalPort() + "#XX#6#0#0#0");
			type("sw " + detail.toXml());
			Detail sent = (Detail) read.get();
			assertEquals("M1", sent.getMessageId());
			assertEquals("100", sent.findFieldByName("CUENTA").getValue());
			type("scclose");
		}
	}
}
