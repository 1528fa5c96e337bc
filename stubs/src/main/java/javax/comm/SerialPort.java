// Stand-in for the Java Communications API's SerialPort (javax.comm, no served jar): the bytes
// written to the port go to the stand-in GSM modem, and its answers are read from the port.
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

	private final GsmModem modem;
	private boolean closed;

	private final InputStream input = new InputStream() {
		public int available() throws IOException {
			check();
			return modem.available();
		}

		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) == 1 ? b[0] & 0xff : -1;
		}

		public int read(byte[] pBuffer, int pOffset, int pLength) throws IOException {
			check();
			return modem.read(pBuffer, pOffset, pLength);
		}
	};

	private final OutputStream output = new OutputStream() {
		public void write(int pByte) throws IOException {
			check();
			modem.write((byte) pByte);
		}
	};

	SerialPort(GsmModem pModem) {
		this.modem = pModem;
	}

	/** El modem no usa control de flujo: el modo se acepta y no cambia nada. */
	public void setFlowControlMode(int pMode) {
	}

	public InputStream getInputStream() {
		return input;
	}

	public OutputStream getOutputStream() {
		return output;
	}

	public void close() {
		closed = true;
	}

	private void check() throws IOException {
		if (closed) {
			throw new IOException("El puerto " + modem.getPort() + " esta cerrado");
		}
	}
}
