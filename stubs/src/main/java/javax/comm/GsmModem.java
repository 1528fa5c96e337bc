// Stand-in for the GSM modem that the bank connects to a serial port (a device, not rebuilt): it
// answers the AT commands of text-mode SMS. The folder of the port (the system property
// javax.comm.modem.dir, "modem" by default, plus the last part of the port name) holds entrada/,
// the received messages, one file each (first line the sender's number, then the text), and
// enviados/, where each sent message is written to a new file of the same form.
package javax.comm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class GsmModem {

	public static final String DIR_PROPERTY = "javax.comm.modem.dir";

	private static final byte CR = 13;
	private static final byte CTRL_Z = 26;
	private static final String OK = "\r\nOK\r\n";
	private static final String ERROR = "\r\nERROR\r\n";
	private static final Pattern CMGL = Pattern.compile("AT\\+CMGL=\"([A-Z ]+)\"");
	private static final Pattern CMGD = Pattern.compile("AT\\+CMGD=(\\d+)");
	private static final Pattern CMGS = Pattern.compile("AT\\+CMGS=\"([^\"]*)\"");

	/** Memoria de cada carpeta mientras corre el programa: archivo de entrada -> indice, y los ya leidos. */
	private static final Map<File, Map<String, Integer>> INDEXES = new HashMap<File, Map<String, Integer>>();
	private static final Map<File, Set<String>> READ = new HashMap<File, Set<String>>();

	private final String port;
	private final File inbox;
	private final File outbox;
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();
	private final ByteArrayOutputStream answer = new ByteArrayOutputStream();
	/** Numero al que va el mensaje que se esta escribiendo, o null en modo de comandos. */
	private String recipient;
	private int readPosition;

	GsmModem(String pPort) throws IOException {
		this.port = pPort;
		File folder = new File(System.getProperty(DIR_PROPERTY, "modem"), new File(pPort).getName());
		this.inbox = new File(folder, "entrada");
		this.outbox = new File(folder, "enviados");
		Files.createDirectories(inbox.toPath());
		Files.createDirectories(outbox.toPath());
	}

	String getPort() {
		return port;
	}

	synchronized int available() {
		return answer.size() - readPosition;
	}

	synchronized int read(byte[] pBuffer, int pOffset, int pLength) {
		int n = Math.min(pLength, available());
		System.arraycopy(answer.toByteArray(), readPosition, pBuffer, pOffset, n);
		readPosition += n;
		if (readPosition == answer.size()) {
			answer.reset();
			readPosition = 0;
		}
		return n;
	}

	/** Un byte del puerto: en modo de comandos se repite (eco) y el CR ejecuta la linea; al escribir un mensaje, Ctrl-Z lo envia. */
	synchronized void write(byte pByte) throws IOException {
		if (recipient != null) {
			if (pByte == CTRL_Z) {
				send(text(line.toByteArray()));
			} else if (pByte == CR) {
				// Un CR dentro del texto solo continua el mensaje.
				reply("\r\n> ");
			} else {
				line.write(pByte);
				answer.write(pByte);
			}
			return;
		}
		answer.write(pByte);
		if (pByte == CR) {
			String command = text(line.toByteArray()).trim();
			line.reset();
			execute(command);
		} else {
			line.write(pByte);
		}
	}

	/** Las lineas sin el prefijo AT (como un Ctrl-Z suelto) se ignoran. */
	private void execute(String pCommand) throws IOException {
		String command = pCommand.toUpperCase();
		if (!command.startsWith("AT")) {
			return;
		}
		Matcher m;
		if (command.equals("AT") || command.equals("AT+CMGF=1")) {
			reply(OK);
		} else if ((m = CMGL.matcher(command)).matches()) {
			reply(list(m.group(1)) + OK);
		} else if ((m = CMGD.matcher(command)).matches()) {
			reply(delete(Integer.parseInt(m.group(1))) ? OK : "\r\n+CMS ERROR: 321\r\n");
		} else if ((m = CMGS.matcher(command)).matches()) {
			recipient = m.group(1);
			reply("\r\n> ");
		} else {
			reply(ERROR);
		}
	}

	/** Lista los mensajes de la carpeta de entrada con el estado pedido ("ALL" todos); los no leidos pasan a leidos. */
	private String list(String pStatus) throws IOException {
		StringBuilder sb = new StringBuilder();
		SimpleDateFormat sd = new SimpleDateFormat("yy/MM/dd,HH:mm:ss");
		synchronized (INDEXES) {
			Map<Integer, String> messages = messages();
			Set<String> read = READ.get(inbox);
			for (Map.Entry<Integer, String> e : messages.entrySet()) {
				File file = new File(inbox, e.getValue());
				String status = read.contains(e.getValue()) ? "REC READ" : "REC UNREAD";
				if (!pStatus.equals("ALL") && !pStatus.equals(status)) {
					continue;
				}
				String[] sms = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n").trim().split("\n", 2);
				sb.append("\r\n+CMGL: ").append(e.getKey()).append(",\"").append(status).append("\",\"").append(sms[0].trim())
						.append("\",,\"").append(sd.format(new Date(file.lastModified()))).append("+00\"\r\n")
						.append(sms.length > 1 ? sms[1].replace("\n", "\r\n") : "");
				read.add(e.getValue());
			}
		}
		return sb.length() > 0 ? sb.append("\r\n").toString() : "";
	}

	private boolean delete(int pIndex) throws IOException {
		synchronized (INDEXES) {
			String name = messages().get(pIndex);
			if (name == null || !new File(inbox, name).delete()) {
				return false;
			}
			INDEXES.get(inbox).remove(name);
			READ.get(inbox).remove(name);
			return true;
		}
	}

	/**
	 * Indice -> archivo de los mensajes de la carpeta de entrada. Un archivo nuevo toma el menor
	 * indice libre; los archivos ocultos o .tmp aun se estan escribiendo.
	 */
	private Map<Integer, String> messages() {
		Map<String, Integer> indexes = INDEXES.get(inbox);
		if (indexes == null) {
			indexes = new HashMap<String, Integer>();
			INDEXES.put(inbox, indexes);
			READ.put(inbox, new HashSet<String>());
		}
		String[] names = inbox.list();
		Set<String> present = new HashSet<String>(names == null ? Arrays.<String>asList() : Arrays.asList(names));
		indexes.keySet().retainAll(present);
		READ.get(inbox).retainAll(present);
		Map<Integer, String> byIndex = new TreeMap<Integer, String>();
		for (Map.Entry<String, Integer> e : indexes.entrySet()) {
			byIndex.put(e.getValue(), e.getKey());
		}
		for (String name : new TreeSet<String>(present)) {
			if (!indexes.containsKey(name) && !name.startsWith(".") && !name.endsWith(".tmp")) {
				int index = 1;
				while (byIndex.containsKey(index)) {
					index++;
				}
				indexes.put(name, index);
				byIndex.put(index, name);
			}
		}
		return byIndex;
	}

	/** Escribe el mensaje en un archivo nuevo de enviados (000001.txt, 000002.txt...) y da su numero de referencia. */
	private void send(String pText) throws IOException {
		int number = 0;
		synchronized (INDEXES) {
			String[] names = outbox.list();
			for (String name : names == null ? new String[0] : names) {
				if (name.matches("\\d+\\.txt")) {
					number = Math.max(number, Integer.parseInt(name.substring(0, name.length() - 4)));
				}
			}
			number++;
			File tmp = new File(outbox, "." + number + ".tmp");
			Files.write(tmp.toPath(), (recipient + "\n" + pText + "\n").getBytes(StandardCharsets.UTF_8));
			Files.move(tmp.toPath(), new File(outbox, String.format("%06d.txt", number)).toPath(), StandardCopyOption.ATOMIC_MOVE);
		}
		recipient = null;
		line.reset();
		reply("\r\n+CMGS: " + number + "\r\n" + OK);
	}

	private void reply(String pText) {
		byte[] b = pText.getBytes(Charset.defaultCharset());
		answer.write(b, 0, b.length);
	}

	/** Los bytes van y vienen con el juego de caracteres de la plataforma, como los escribe y lee quien usa el puerto. */
	private static String text(byte[] pBytes) {
		return new String(pBytes, Charset.defaultCharset());
	}
}
