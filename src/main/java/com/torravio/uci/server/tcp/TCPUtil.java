/*
 * Frames messages on TCP streams in several wire formats, selected by the header-type character of
 * a Properties set that processParametersTCP builds from a '#'-separated string. read and write
 * dispatch on that character to matching private helpers: a two-byte big-endian length prefix
 * (types 0 and 1, optionally compressed), a fixed length, a delimiter byte, a layout-driven
 * record, a three-digit text length, and Java serialization (types 6 and 7). Both public paths
 * pass lsb as false, so headers are always big-endian.
 */
package com.torravio.uci.server.tcp;

import com.torravio.common.helper.CompressorUtils;
import com.torravio.uci.common.UCIException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.apache.poi.util.IOUtils;

public class TCPUtil {

	private static final Logger LOG = Logger.getLogger(TCPUtil.class);
	public static final String TCP_TYPE = "type";
	public static final String TCP_PORT = "port";
	public static final String TCP_NAME = "name";
	public static final String TCP_IP = "ip-addr";
	public static final String TCP_HEADER_TYPE = "header-type";
	public static final String TCP_LENGTH = "length";
	public static final String TCP_ASCII = "ascii";
	public static final String TCP_TIMEOUT = "timeout";
	public static final String TCP_COMPRESS = "compress";

	/**
	 * Clases que se aceptan en los objetos Java recibidos (cabeceras 6 y 7): las del proyecto
	 * (Detail y sus partes, UCIMessage), textos, numeros, fechas, colecciones y arreglos.
	 */
	private static final ObjectInputFilter OBJECT_FILTER = ObjectInputFilter.Config.createFilter(
			"com.torravio.**;java.lang.*;java.math.*;java.util.*;java.sql.*;!*");

	/**
	 * Lazily created shared instance returned by getInstance.
	 */
	private static TCPUtil util = null;

	private TCPUtil() {
	}

	/**
	 * StringTokenizer skips empty tokens, so an empty slot shifts later values left. Fewer than
	 * nine tokens throws IndexOutOfBoundsException. The fifth token goes under the key "??", and a
	 * missing tenth token sets compress to "0".
	 */
	public Properties processParametersTCP(String pParam) throws Exception {

		StringTokenizer st = new StringTokenizer(pParam, "#");
		List<String> l = new ArrayList<String>();
		while (st.hasMoreElements()) {
			l.add((String) st.nextElement());
		}
		Properties prop = new Properties();

		prop.setProperty(TCP_TYPE, l.get(0)); // type
		prop.setProperty(TCP_NAME, l.get(1)); // name
		prop.setProperty(TCP_IP, l.get(2)); // ip-address
		prop.setProperty(TCP_PORT, l.get(3)); // port
		prop.setProperty("??", l.get(4));
		prop.setProperty(TCP_HEADER_TYPE, l.get(5)); // header-type
		prop.setProperty(TCP_LENGTH, l.get(6)); // length
		prop.setProperty(TCP_ASCII, l.get(7)); // ascii
		prop.setProperty(TCP_TIMEOUT, l.get(8)); // timeout
		if (l.size() > 9) {
			prop.setProperty(TCP_COMPRESS, l.get(9)); // compress
		} else {
			prop.setProperty(TCP_COMPRESS, "0"); // compress
		}
		return prop;
	}

	public Serializable read(InputStream in, Properties pParameters)
			throws Exception {
		// Compression is on only when the property is exactly "1", and only the first character of
		// the header type is used.
		String sHeader = pParameters.getProperty(TCP_HEADER_TYPE);
		boolean isCompress = pParameters.getProperty(TCP_COMPRESS).compareTo(
				"1") == 0;

		if (sHeader == null) {
			throw new UCIException("PARAM-0011",
					"Tipo de Cabecera no definido");
		}
		char header = sHeader.charAt(0);
		boolean lsb = false;

		LOG.debug("TCP Header " + header);

		// In type 1 the two-byte length includes its own two bytes, while in type 0 it counts only
		// the body. Compressed bodies are read as bytes and then decompressed.
		switch (header) {
		case '0':
			if (isCompress) {
				return CompressorUtils.decompress(readBytes(in, lsb, false));
			} else {
				return read(in, lsb, false);
			}
		case '1':
			if (isCompress) {
				return CompressorUtils.decompress(readBytes(in, lsb, true));
			} else {
				return read(in, lsb, true);
			}

		case '2':
			// Type 2 reads exactly the configured byte count, with no prefix on the wire.
			String length = pParameters.getProperty(TCP_LENGTH);
			if (length == null) {
				throw new UCIException("PARAM-0012",
						"La longitud del mensaje no se ha definido");
			}
			return readByLength(in, Integer.parseInt(length));
		case '3':
			String ascii = pParameters.getProperty(TCP_ASCII);
			if (ascii == null) {
				throw new UCIException("PARAM-0013",
						"El código ascii del caracter "
								+ "que delimita el mensaje no se ha definido");
			}
			// The delimiter is a decimal character code, for example "10" for newline.
			return readByToken(in, Integer.parseInt(ascii));
		case '4':
			return readSpecial(in);
		case '5':
			return readSpecial1(in);
		case '6':
			// A new ObjectInputStream per call means each message must carry its own stream
			// header, as write cases 6 and 7 produce.
			ObjectInputStream oin = new ObjectInputStream(in);
			oin.setObjectInputFilter(OBJECT_FILTER);
			return (Serializable) oin.readObject();
		case '7':
			ObjectInputStream oin1 = new ObjectInputStream(in);
			oin1.setObjectInputFilter(OBJECT_FILTER);
			return CompressorUtils.decompress((byte[]) oin1
					.readObject());
		default:
			throw new UCIException("PARAM-0015", "Tipo de cabecera " + header
					+ " no disponible");
		}
	}

	/**
	 * Mirrors read for each header type; every type except 6 sends the message's toString text.
	 */
	public void write(OutputStream out, Object pMessage, Properties pParameters)
			throws Exception {

		String sHeader = pParameters.getProperty(TCP_HEADER_TYPE);
		boolean isCompress = pParameters.getProperty(TCP_COMPRESS).compareTo(
				"1") == 0;
		if (sHeader == null) {
			throw new UCIException("PARAM-0011",
					"Tipo de Cabecera no definido");
		}
		char header = sHeader.charAt(0);
		boolean lsb = false;

		switch (header) {
		case '0':
			if (isCompress) {
				writeBytes(out, CompressorUtils.compress(pMessage.toString()), lsb,
						false);
			} else {
				write(out, pMessage.toString(), lsb, false);
			}
			break;
		case '1':
			if (isCompress) {
				writeBytes(out, CompressorUtils.compress(pMessage.toString()), lsb,
						true);
			} else {
				write(out, pMessage.toString(), lsb, true);
			}
			break;

		case '2':
			// Types 2 and 4 send bare text, so the reader must know where the message ends.
			out.write(pMessage.toString().getBytes());
			out.flush();
			break;
		case '3':
			String ascii = pParameters.getProperty(TCP_ASCII);
			if (ascii == null) {
				throw new UCIException("PARAM-0012",
						"El código ascii del caracter "
								+ "que delimita el mensaje no se ha definido");
			}

			// Appends the delimiter, so ascii "10" sends "text" followed by a newline.
			String msg = pMessage.toString() + (char) Integer.parseInt(ascii);
			out.write(msg.getBytes());
			out.flush();
			break;
		case '4':
			out.write(pMessage.toString().getBytes());
			out.flush();
			break;
		case '5':
			// Type 5 prefixes the byte count as three digits, so "ABCDE" goes out as "005ABCDE".
			String head = getHeaderLength(pMessage.toString());
			out.write((head + pMessage.toString()).getBytes());
			break;
		case '6':
			ObjectOutputStream oout = new ObjectOutputStream(out);
			oout.writeObject(pMessage);
			oout.flush();
			break;
		case '7':
			ObjectOutputStream oout1 = new ObjectOutputStream(out);
			oout1.writeObject(CompressorUtils.compress(pMessage.toString()));
			oout1.flush();
			break;

		default:
			throw new UCIException("PARAM-0011", "Tipo de cabecera " + header
					+ " no disponible");
		}
		out.flush();
	}

	/**
	 * Pads to at least three digits; a body of 1000 bytes or more gives four or more digits.
	 */
	private String getHeaderLength(String pMessage) throws Exception {
		DecimalFormat df = new DecimalFormat("000");
		return df.format(pMessage.getBytes().length);
	}

	/**
	 * Joins each byte as eight bits, most significant first, and parses the result as unsigned.
	 * toBinaryString of a negative byte gives 32 sign-extended bits, hence the cut to the last
	 * eight. {0x01, 0x2C} gives 300, and (byte) 0x80 counts as 128.
	 */
	private int getLength(byte[] pHeader) throws Exception {
		String binary = "";
		for (int i = 0; i < pHeader.length; i++) {
			String d = Integer.toBinaryString(pHeader[i]);
			int len = d.length();
			if (len > 8) {
				d = d.substring(len - 8);
			}
			len = d.length();
			while (len < 8) {
				d = "0" + d;
				len = d.length();
			}
			binary += d;
		}
		return Integer.parseInt(binary, 2);
	}

	/**
	 * Swaps the two bytes so a little-endian header decodes through getLength.
	 */
	private int getLengthInv(byte[] pHeader) throws Exception {
		byte[] b1 = new byte[2];
		b1[1] = pHeader[0];
		b1[0] = pHeader[1];
		return getLength(b1);
	}

	/**
	 * With added, the header counts its own two bytes: 0x00 0x07 means five body bytes, and 0x00
	 * 0x02 means an empty message.
	 */
	private String read(InputStream in, boolean lsb, boolean added)
			throws Exception {
		byte[] b = new byte[2];
		int car = 0;
		// A two-byte read blocks until at least one byte arrives, so car is 1, 2 or -1 here.
		car = in.read(b);
		if (car == 1) {
			// only the first header byte has arrived: wait for the second
			car = in.read(b, 1, 1);
		}
		if (car < 0) {
			throw new SocketException("Conexión Cerrada");
		}
		int length = 0;
		if (!lsb) {
			length = getLength(b);
		} else {
			length = getLengthInv(b);
		}
		LOG.debug("TCP Header Logitud: " + length);
		int min = added ? 2 : 0;
		if (length == min) {
			return "";
		}
		length -= (added ? 2 : 0);
		int count = 0;
		String data = "";
		// The buffer shrinks to what remains, so no read takes bytes of the next message. Each
		// chunk is decoded with the platform charset.
		b = new byte[length];
		while (count < length) {
			// Timeouts are swallowed and the loop keeps waiting for the rest of the body.
			try {
				car = in.read(b);
				if (car > 0) {
					data += new String(b, 0, car);
					count += car;
				} else if (car < 0) {
					throw new SocketException("Conexión Cerrada");
				}
				if (count < length) {
					b = new byte[length - count];
				}
			} catch (SocketTimeoutException e) {
			}
		}
		return data;
	}

	/**
	 * Uses the same header rules as the text reader but has no empty-message shortcut: a header of
	 * zero, or of 2 with added, yields an empty array.
	 */
	private byte[] readBytes(InputStream in, boolean lsb, boolean added)
			throws Exception {
		byte[] b = new byte[2];
		int car = 0;
		car = in.read(b);
		if (car == 1) {
			// only the first header byte has arrived: wait for the second
			car = in.read(b, 1, 1);
		}
		if (car < 0) {
			throw new SocketException("Conexión Cerrada");
		}
		int length = 0;
		if (!lsb) {
			length = getLength(b);
		} else {
			length = getLengthInv(b);
		}
		length -= (added ? 2 : 0);
		b = new byte[length];
		IOUtils.readFully(in, b);
		return b;
		
	}

	
	
	/**
	 * Holds the stream's monitor so concurrent readers cannot interleave. A read returning zero or
	 * -1 is taken as a closed connection, while timeouts just resume reading.
	 */
	private String readByLength(InputStream in, int length) throws Exception {
		int car = 0;
		String data = "";
		int count = 0;
		byte[] b = new byte[length];
		synchronized (in) {
			while (count < length) {
				try {
					car = in.read(b);
					if (car > 0) {
						data += new String(b, 0, car);
						count += car;
						if (count < length) {
							b = new byte[length - count];
						}
					} else {
						throw new SocketException("Conexión Cerrada");
					}
				} catch (SocketTimeoutException e) {
				}
			}

		}
		return data;
	}

	/**
	 * Reads byte by byte up to the delimiter, which is consumed but not returned. A timeout before
	 * any byte is rethrown, and later ones are waited out.
	 */
	private String readByToken(InputStream in, int ascii) throws Exception {
		int car = 0;
		String data = "";
		do {
			try {
				synchronized (in) {
					car = in.read();
				}
			} catch (SocketTimeoutException e) {
				// a medio mensaje se sigue esperando el resto sin perder lo leido
				if (data.length() == 0) {
					throw e;
				}
				// continue goes to the while test with car holding the last non-delimiter byte, so
				// reading goes on.
				continue;
			}
			if (car >= 0) {
				if (car != ascii) {
					data += (char) car;
				}
			} else {
				throw new SocketException("Conexión Cerrada");
			}
		} while (car != ascii);
		return data;
	}

	/**
	 * The characters at offsets 14 and 15 decide what follows the first 43: "01" or "02" add 14
	 * more. "03" with "0000" at offsets 29 to 32 adds 128, then the two digits at offsets 169 and
	 * 170 count 18-character entries, so "03" adds 54. Any other case returns the 43 characters
	 * alone.
	 */
	private String readSpecial(InputStream in) throws Exception {
		String data = readByLength(in, 43);

		if (data.charAt(14) == '0'
				&& (data.charAt(15) == '1' || data.charAt(15) == '2')) {
			data += readByLength(in, 14);
			return data;
		} else if (data.charAt(14) == '0' && data.charAt(15) == '3') {

			String codigoError = data.substring(29, 33);

			if (codigoError.equals("0000")) {

				data += readByLength(in, 128);
				int rubcount = Integer.parseInt(data.substring(169, 171));

				if (rubcount > 0) {
					data += readByLength(in, rubcount * 18);
				}

			}
		}

		return data;

	}

	/**
	 * Reads a three-digit text length, then that many characters, so "012" is followed by twelve.
	 */
	private String readSpecial1(InputStream in) throws Exception {

		int length = Integer.parseInt(readByLength(in, 3));
		return readByLength(in, length);

	}

	/**
	 * Pads the binary form to 16 digits and splits it into two big-endian bytes, so 300 gives
	 * {0x01, 0x2C}; this is the inverse of getLength.
	 */
	private byte[] toBinary(int pLength) throws Exception {
		String data = Integer.toBinaryString(pLength);
		while (data.length() < 16) {
			data = "0" + data;
		}
		String d1 = data.substring(0, 8);
		String d2 = data.substring(8);
		byte[] b = new byte[2];
		b[0] = (byte) Integer.parseInt(d1, 2);
		b[1] = (byte) Integer.parseInt(d2, 2);
		return b;
	}

	private byte[] toBinaryInv(int pLength) throws Exception {
		byte[] b = toBinary(pLength);
		byte[] b1 = new byte[2];
		b1[1] = b[0];
		b1[0] = b[1];
		return b1;
	}

	/**
	 * With added, "HELLO" goes out as 0x00 0x07 and its five bytes. Header and body are buffered
	 * so they leave in one write.
	 */
	private void write(OutputStream out, String pMessage, boolean lsb,
			boolean added) throws Exception {
		byte[] data = pMessage.getBytes();
		final int length = data.length + (added ? 2 : 0);
		byte[] bin;

		if (!lsb) {
			bin = toBinary(length);
		} else {
			bin = toBinaryInv(length);
		}
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		bout.write(bin);
		bout.write(data);
		bout.close();
		out.write(bout.toByteArray());
		out.flush();
	}
	
	/**
	 * Byte-array counterpart of the text writer, used for compressed bodies.
	 */
	private void writeBytes(OutputStream out, byte[] pMessage, boolean lsb,
			boolean added) throws Exception {
		final int length = pMessage.length + (added ? 2 : 0);
		byte[] bin;

		if (!lsb) {
			bin = toBinary(length);
		} else {
			bin = toBinaryInv(length);
		}
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		bout.write(bin);
		bout.write(pMessage);
		bout.close();
		out.write(bout.toByteArray());
		out.flush();
	}

	public static TCPUtil getInstance() {
		if (TCPUtil.util == null) {
			util = new TCPUtil();
		}
		return util;
	}

}
