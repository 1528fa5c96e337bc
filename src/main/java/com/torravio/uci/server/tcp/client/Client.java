/*
 * Keeps a TCP connection to a configured server and reads incoming messages on this object's own
 * thread, handing each one to a ConnectionProcesor. setParameters or startup sets started and
 * launches a ClientConnect thread that calls connect(). connect() retries socket creation until it
 * succeeds or started is cleared, then sets service and wakes the read loop waiting on the
 * monitor. On a failure other than a read timeout, the read loop closes the streams and socket and
 * starts a fresh ClientConnect while still started. formatParameters and parseParametes convert
 * between a settings map and a '#'-separated string.
 */
package com.torravio.uci.server.tcp.client;

import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.server.ConnectionProcesor;
import com.torravio.uci.server.Controlador;
import com.torravio.uci.server.manager.DeviceEventTypes;
import com.torravio.uci.server.manager.ParameterDetail;
import com.torravio.uci.server.tcp.TCPUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * UCI connector acting as a TCP client
 */
public class Client extends Controlador {

	/**
	 * Taken from the socket by run() on the first pass after a connection, and reset to null on
	 * failure and shutdown so that the next connection gets its own streams.
	 */
	private InputStream in;

	private OutputStream out;

	private Socket client = null;

	private String ip = null;

	private String port = null;

	private UCILogger logger;

	/**
	 * Set by connect() once a socket exists and cleared on a read failure or shutdown; run() waits
	 * on the monitor while it is false.
	 */
	private boolean service = false;

	/**
	 * Cleared by shutdown(); once it is false, connect() stops retrying and run() stops
	 * reconnecting.
	 */
	private boolean started = false;

	/**
	 * Milliseconds connect() sleeps before its first attempt and between failed attempts.
	 */
	private int time = 0;
	
	/**
	 * Guard used only by send() so that one writer at a time uses out.
	 */
	private boolean sending = false;

	// The thread of the read loop; startup() starts a new one, and a loop that shutdown() left
	// waiting for a connection ends instead of reading the new connection as well.
	private volatile Thread loop = this;
	
	public Client() {
		this.logger = UCILogger.getInstance();
	}

	/**
	 * Order matters here. started is set before ClientConnect starts, because connect() returns at
	 * once while not started. This object's own thread is started before the connect thread:
	 * Thread.start takes this object's monitor, which connect() holds while it retries.
	 */
	public void setParameters(final String pParameters) throws Exception {		
		TCPUtil util=TCPUtil.getInstance();
		this.parameters = util.processParametersTCP(pParameters);
		this.ip = this.parameters.getProperty("ip-addr");
		Parameters param=Parameters.getInstance();
		// A non-numeric timeout value makes parseInt throw before ip or port are checked.
		this.time=Integer.parseInt(param.getValue("tcp.client.connect.timeout"));
		if (this.ip == null) {
			throw new UCIException("PARAM-0001",
					"IP de conexi\u00f3n al servidor no se ha definido");
		}

		this.port = this.parameters.getProperty("port");
		if (this.port == null) {
			throw new UCIException("PARAM-0001",
					"Puerto de conexi\u00f3n al servidor no se ha definido");
		}
		this.started = true;
		this
				.addMessage("Se inicia el Cliente TCP ("
						+ this.name + ") para el servidor " + this.ip + ":"
						+ this.port, DeviceEventTypes.INIT);
		ClientConnect cc = new ClientConnect(this);
		start();
		cc.start();
	}

	public boolean isConnected() throws Exception {
		return (this.client == null) ? false : this.client.isConnected();
	}

	public String getDescription() throws Exception {
		return "Cliente para conexiones bajo TCP";
	}

	public boolean isStarted() throws Exception {
		return started;
	}

	public String getStatus() throws Exception {
		return started ? "UP" : "DOWN";
	}

	/**
	 * Runs on a ClientConnect thread. Thread.sleep keeps the monitor, so send() and other
	 * synchronized callers block for the whole retry period. A SocketException, such as a refused
	 * connection, clears client and waits time ms before the next try. Other exceptions propagate
	 * to ClientConnect, which logs them.
	 */
	public synchronized void connect() throws Exception {
		if (!isStarted()) {
			return;
		}
		if (isConnected()) {
			return;
		}
		Thread.sleep(this.time);
		try {
			while (true) {
				try {
					// Rechecked on each pass so that a shutdown() during retries ends the loop at
					// the next attempt.
					if (!this.started)
						break;
					this.client = new Socket(this.ip,
							Integer.parseInt(this.port));
					
					// linger 0: closing the socket resets the connection immediately
					this.client.setSoLinger(true,0);
					
					
					this.addMessage("Conexión establecida con: " + this.ip + ":"
							+ this.port, DeviceEventTypes.CONNECT);
					// service is set before notifyAll so that run(), on waking, sees true instead
					// of waiting again.
					this.service = true;
					this.notifyAll();
					break;
				} catch (SocketException e1) {
					this.client = null;
					Thread.sleep(this.time);
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public void disconnect() throws Exception {
		finish();
	}

	/**
	 * Throws UCI-0018 when there is no connected socket. A SocketException on the first read gets
	 * one retry after 100 ms, and any failure of that retry propagates to run().
	 */
	@Override
	public Serializable receiveMessage() throws Exception {
		Serializable data;
		try {
			UCIException e = new UCIException("UCI-0018",
					"El Cliente TCP ("
							+ this.name + ") no posee Conexión");
			if (this.client == null)
				throw e;
			if (!this.client.isConnected())
				throw e;

			data = "";
			TCPUtil util = TCPUtil.getInstance();
			try {
				data = util.read(this.in, getParameters());
			} catch (SocketException e1) {
				sleep(100);
				data = util.read(this.in, getParameters());
			}
			
			setLastInputMessage(data.toString());
		} catch (SocketTimeoutException e) {
			throw e;
		} catch (SocketException e) {
			throw e;
		} catch (Exception e) {
			throw  e;
		} 
		return data;
	}

	/**
	 * Read loop. It holds the monitor only to wait for a connection, so send() and the other
	 * synchronized methods on this object enter while it blocks in a read.
	 */
	public void run() {
		try {
			while (true) {
				// A loop replaced by startup() exits here instead of competing with the new loop
				// thread.
				if (this.loop != Thread.currentThread())
					break;
				synchronized (this) {
					if (!this.service){
						this.wait();
						continue;
					}
				}
				// Streams are fetched only after the wait, so they belong to the socket connect()
				// just opened.
				if (this.in == null)
					this.in = this.client.getInputStream();
				if (this.out == null)
					this.out = this.client.getOutputStream();
				try {
					Serializable message = this.receiveMessage();
					// Processing runs on this thread, so the next read starts only after it
					// returns.
					ConnectionProcesor cp = new ConnectionProcesor(message, this);
					cp.run();
				} catch (SocketTimeoutException e1) {
					sleep(100);
				}	catch (Exception e) {
					// Any other failure is treated as a lost connection: every resource is closed
					// separately so that one failing close does not skip the rest.
					try {
						this.addMessage(e.getMessage(),
								DeviceEventTypes.DISCONNECT);
						this.service = false;
						try {
							this.in.close();
						} catch (Exception e2) {
							logger.warning(e2.getMessage());
						}
						try {
							this.out.close();
						} catch (Exception e2) {
							logger.warning(e2.getMessage());
						}
						try {
							this.client.close();
						} catch (Exception e2) {
							logger.warning(e2.getMessage());
						}
						this.client = null;
						this.in = null;
						this.out = null;						
						// Reconnects only while still started. After shutdown() the loop ends
						// here.
						if (this.started) {
							ClientConnect cc = new ClientConnect(this);
							cc.start();
						} else {
							break;
						}						
					} catch (Exception e1) {
						logger.throwing(e1);
					}
				}
			}
		} catch (NullPointerException e1) {
			// the connection was released by shutdown
		} catch (Exception e) {
			logger.throwing(e);
			try {
				this.addMessage(e.getMessage(), DeviceEventTypes.ERROR);
				logger.warning("Error " + e.getMessage());
			} catch (Exception e1) {
				logger.throwing(e1);
			}
		}
	}

	/**
	 * Writes without the sending guard that send() uses, checking only that a socket object
	 * exists.
	 */
	public void sendMessage(final Serializable pMessage,
			final Properties pProperties) throws Exception {
		UCIException e = new UCIException("UCI-0012",
				"El Cliente TCP ("
						+ this.name + ") no posee Conexión");
		if (this.client == null)
			throw e;
		TCPUtil util = TCPUtil.getInstance();
		util.write(this.out, pMessage, getParameters());
		this.out.flush();
		setLastOutputMessage(pMessage.toString());
	}

	/**
	 * wait() releases the monitor while another send is in progress. The finally block clears the
	 * flag and notifies even when the write throws, so waiting senders never stay blocked.
	 */
	public synchronized void send(Serializable pData) throws Exception
	{
		while(this.sending){
			this.wait();
		}
		
		try {
			this.sending=true;
			UCILogger.getInstance().debug("###########Se escribe el Mensaje en cliente TCP "+this.name+" "+pData);
			TCPUtil util = TCPUtil.getInstance();
			util.write(this.out, pData, getParameters());
			this.out.flush();
			setLastOutputMessage(pData.toString());
		} finally {
			this.sending=false;
			this.notifyAll();
		}
	}
	
	/**
	 * Not synchronized, so it can run while connect() holds the monitor; clearing started first
	 * makes the retry loop and read loop stop. Closing a null stream raises a NullPointerException
	 * that is caught and logged as a warning.
	 */
	public void shutdown() throws Exception {
		try {
			this.started = false;
			try {
				this.in.close();
			} catch (Exception e2) {
				logger.warning(e2.getMessage());
			}
			try {
				this.out.close();
			} catch (Exception e2) {
				logger.warning(e2.getMessage());
			}
			this.in = null;
			this.out = null;
			// The DISCONNECT event is added only when an open socket was actually closed.
			if (this.client!=null && !this.client.isClosed()) {
				this.client.close();
				this.client = null;
				this.addMessage("Se cierra la conexión ",
						DeviceEventTypes.DISCONNECT);
			}
			this.client = null;			
			this.service = false;
			this.started = false;
			this.addMessage("El Cliente TCP ("
					+ this.name + ") se ha Detenido", DeviceEventTypes.FINISH);
		} catch (Exception e) {
			this.addMessage(e.getMessage(), DeviceEventTypes.ERROR);
			throw e;
		}
	}

	/**
	 * Replacing loop makes any old read loop exit at its next check; started is set before either
	 * thread starts so that connect() does not return early.
	 */
	public void startup() throws Exception {
		this.started = true;
		this.loop = new Thread(this);
		new ClientConnect(this).start();
		this.loop.start();
	}

	public String formatParameters(final Map pParameters) throws Exception {
		String aux;
		String data = "S#LISTENER";

		aux = (String) pParameters.get("ip-addr");
		if ((aux == null) || (aux.compareTo("") == 0))
			throw new UCIException("PARAM-0001", "IP: VALOR REQUERIDO");
		data = data + "#" + aux;

		try {
			aux = Integer.parseInt((String) pParameters.get("port")) + "";
		} catch (Exception e) {
			throw new UCIException("PARAM-0001", "PORT: SE ESPERABA UN NUMERO");
		}
		data = data + "#" + aux;
		aux = "XX-XX-XX-XX-XX";
		data = data + "#" + aux;

		try {
			aux = Integer.parseInt((String) pParameters.get("header-type")) + "";
		} catch (Exception e) {
			throw new UCIException("PARAM-0001",
					"HEADER: SE ESPERABA UN NUMERO");
		}

		// Accepts exactly the header codes 0 to 6 listed in initParameters.
		switch (Integer.parseInt(aux)) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			break;
		default:
			throw new UCIException("PARAM-0001", "HEADER: CABECERA NO VALIDA");
		}

		data = data + "#" + aux;

		try {
			aux = Integer.parseInt((String) pParameters.get("length")) + "";
		} catch (Exception e) {
			throw new UCIException("PARAM-0001",
					"LONGITUD: SE ESPERABA UN NUMERO");
		}
		data = data + "#" + aux;

		try {
			aux = Integer.parseInt((String) pParameters.get("ascii")) + "";
		} catch (Exception e) {
			throw new UCIException("PARAM-0001",
					"TOKEN: SE ESPERABA UN NUMERO");
		}
		// The separator token must be a single byte value, 0 to 255.
		if ((Integer.parseInt(aux) <= 255) && (Integer.parseInt(aux) >= 0)) {
			data = data + "#" + aux;
		} else
			throw new UCIException("PARAM-0001", "TOKEN: ASCII NO VALIDO");

		try {
			aux = Integer.parseInt((String) pParameters.get("timeout")) + "";
		} catch (Exception e) {
			throw new UCIException("PARAM-0001",
					"TIMEOUT: SE ESPERABA UN NUMERO");
		}
		data = data + "#" + aux;

		return data;
	}

	/**
	 * A null or empty string returns the definitions with no values set. StringTokenizer skips
	 * empty fields, so "a##b" yields two tokens. Exactly nine tokens are required, matching
	 * formatParameters output, and tokens 0, 1 and 4 are ignored.
	 */
	public Map parseParametes(final String pParameters) throws Exception {
		Map<String, ParameterDetail> m = initParameters();
		if ((pParameters == null) || (pParameters.compareTo("") == 0)) {
			return m;
		}

		StringTokenizer st = new StringTokenizer(pParameters, "#");
		List<String> l = new ArrayList<String>();
		while (st.hasMoreElements()) {
			l.add((String) st.nextElement());
		}
		if (l.size() != 9) {
			throw new UCIException("PARAM-0000", "ERROR DE CONFIGURACION");
		}
		ParameterDetail d;

		d = m.get("ip-addr");
		// Token indices match the positions formatParameters writes: 2 ip, 3 port, 5 header, 6
		// length, 7 ascii, 8 timeout.
		d.setValue(l.get(2));
		d = m.get("port");
		d.setValue(l.get(3));
		d = m.get("header-type");
		d.setValue(l.get(5));
		d = m.get("length");
		d.setValue(l.get(6));
		d = m.get("ascii");
		d.setValue(l.get(7));
		d = m.get("timeout");
		d.setValue(l.get(8));
		return m;
	}

	/**
	 * Declares the six required settings with their types; only header-type has a fixed domain of
	 * values.
	 */
	private Map<String, ParameterDetail> initParameters() throws Exception {
		Map<String, ParameterDetail> m = new HashMap<String, ParameterDetail>();
		ParameterDetail d;

		d = new ParameterDetail("ip-addr", "IP De Servicio", String.class, true);
		m.put(d.getName(), d);

		d = new ParameterDetail("port", "Puerto de Servicio", Integer.class,
				true);
		m.put(d.getName(), d);

		d = new ParameterDetail("header-type", "Tipo de header", Integer.class,
				true);
		d.addDomainValue("0", "CABECERA LONGITUD NETWORK");
		d.addDomainValue("1", "CABECERA LONGITUD MAS 2 NETWORK");
		d.addDomainValue("2", "LONGITUD FIJA");
		d.addDomainValue("3", "SEPARADO POR TOKEN");
		d.addDomainValue("4", "ANDINATEL");
		d.addDomainValue("5", "PACIFICCARD");
		d.addDomainValue("6", "JAVA OBJECT");
		m.put(d.getName(), d);

		d = new ParameterDetail("length", "Longitud del Mensaje",
				Integer.class, true);
		m.put(d.getName(), d);

		d = new ParameterDetail("ascii",
				"Ascii del Token Separador de mensaje", Integer.class, true);
		m.put(d.getName(), d);

		d = new ParameterDetail("timeout", "Timeout de lectura", Integer.class,
				true);
		m.put(d.getName(), d);

		return m;
	}

	/**
	 * Connects to a local server, polls until connected, sends ten messages three seconds apart,
	 * then sleeps before finishing.
	 */
	public static void main(String[] args) {
		try
		{
			Client c=new Client();
			c.setName("A");
			c.setParameters("C#BONO#127.0.0.1#4446#xx-xx-xx-xx-xx-xx#1#0#0#0#");
			while(!c.isConnected())
				Thread.sleep(100);
			
			for(int i=0;i<10;i++)
			{
				c.sendMessage("0006303948",new Properties());
				Thread.sleep(3000);
			}
			Thread.sleep(10800000);
			c.finish();
		}catch(Exception e)
		{
			e.printStackTrace(); 
		}
		
	}
}
