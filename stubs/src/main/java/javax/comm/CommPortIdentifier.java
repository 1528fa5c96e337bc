// Stand-in for the Java Communications API's CommPortIdentifier (javax.comm, no served jar): every
// port name is a port with a stand-in GSM modem on it (GsmModem), in a folder named after the port.
package javax.comm;

import java.io.IOException;

public class CommPortIdentifier {

	private final String name;

	private CommPortIdentifier(String pName) {
		this.name = pName;
	}

	public static CommPortIdentifier getPortIdentifier(String pName) {
		return new CommPortIdentifier(pName);
	}

	public String getName() {
		return name;
	}

	/** Abre el puerto; el dueno y la espera no cambian nada, el modem siempre esta libre. */
	public SerialPort open(String pOwner, int pTimeout) throws IOException {
		return new SerialPort(new GsmModem(name));
	}
}
