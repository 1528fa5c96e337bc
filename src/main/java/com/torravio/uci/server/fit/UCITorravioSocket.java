/*
 * Forwards Detail messages to a remote endpoint through FitClient, creating a new client for each
 * send. Configuration arrives as one string, which parseParametes turns into named ParameterDetail
 * entries and setParameters copies into the ip, port, timeout and register fields. setParameters
 * must run before startup, disconnect or sendMessage, because they read those values. startup and
 * disconnect only switch the connected and started flags and log an event. Each reply, or an error
 * response built from a caught failure, is recorded, logged when it is a successful MAN message,
 * and passed to a ConnectionProcesor.
 */
package com.torravio.uci.server.fit;

import com.torravio.client.FitClient;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.uci.client.ChannelLogger;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.fit.TorravioSender;
import com.torravio.uci.server.ConnectionProcesor;
import com.torravio.uci.server.Controlador;
import com.torravio.uci.server.manager.DeviceEventTypes;
import com.torravio.uci.server.manager.ParameterDetail;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Controlador para enviar mensajes a TORRAVIO mediante una conexion socket ip
 */
public class UCITorravioSocket extends Controlador {

	private static final String IP = "IP";

	private static final String PORT = "port";

	private static final String TIMEOUT = "timeout";

	private static final String REGISTER = "register";

	private String ip;

	private String register;

	private int port;

	private int timeout;

	private Map<String, ParameterDetail> fitParameters;

	private boolean connected = false;

	private boolean started = false;

	@Override
	public void disconnect() throws Exception {
		addMessage("Se cierra la conexion con FIT " + this.fitParameters.get(IP).getValue() + ":"
				+ this.fitParameters.get(PORT).getValue(), DeviceEventTypes.DISCONNECT);
		this.connected = false;
		this.started = false;
	}

	@Override
	public String formatParameters(Map<String, String> pParameters) throws Exception {
		String data = "";
		String aux = pParameters.get(IP);

		if (aux != null && aux.compareTo("") != 0) {
			data += "#" + aux;
			aux = pParameters.get(PORT);
			if (aux == null) {
				throw new UCIException("PARAM-0012", "PORT: VALOR REQUERIDO");
			}
			data += "#" + aux;

			aux = pParameters.get(TIMEOUT);
			if (aux == null) {
				throw new UCIException("PARAM-0012", "TIMEOUT: VALOR REQUERIDO");
			}
			data += "#" + aux;

			aux = pParameters.get(REGISTER);
			if (aux != null)
				data += "#" + aux;

			return data;

		} else {
			throw new UCIException("PARAM-0012", "IP: VALOR REQUERIDO");
		}
	}

	@Override
	public String getDescription() throws Exception {
		return "Controlador de Acceso a TORRAVIO via Socket";

	}

        @Override
	public String getExtraData() {
		Map<String, Integer> m = TorravioSender.getTCount();
		Integer inFlight = null;
		// The count map is shared through TorravioSender, so it is read under its lock; no entry
		// means zero messages in flight.
		synchronized (m) {
			inFlight = m.get(name);

		}
		if (inFlight == null) {
			inFlight = 0;
		}
		return "Mensajes en vuelo " + inFlight;

	}

	@Override
	public String getStatus() throws Exception {
		return this.started ? "UP" : "DOWN";
	}

	private Map<String, ParameterDetail> initParameters() throws Exception {
		Map<String, ParameterDetail> m = new HashMap<String, ParameterDetail>();
		ParameterDetail d;
		// Returns a new map on every call, with IP, port and timeout required and register
		// optional. All four are declared as String; port and timeout are converted to int later,
		// in setParameters.
		d = new ParameterDetail(IP, "IP", String.class, true);
		m.put(d.getName(), d);
		d = new ParameterDetail(PORT, "Puerto", String.class, true);
		m.put(d.getName(), d);
		d = new ParameterDetail(TIMEOUT, "Timeout", String.class, true);
		m.put(d.getName(), d);
		d = new ParameterDetail(REGISTER, "Registrar", String.class, false);
		m.put(d.getName(), d);

		return m;
	}

        @Override
	public boolean isConnected() throws Exception {
		return this.connected;
	}

        @Override
	public boolean isStarted() throws Exception {
		return this.started;
	}

	@Override
	public Map<String, ParameterDetail> parseParametes(String pParameters) throws Exception {
		Map<String, ParameterDetail> m = initParameters();
		// A null or empty string returns descriptors with no values, so a later Integer.parseInt
		// in setParameters fails on the port.
		if (pParameters != null && pParameters.compareTo("") != 0) {
			List<String> l = parseString(pParameters);
			// Fields are positional in the order formatParameters writes them: ip, port, timeout,
			// then an optional register.
			if (l.size() != 3 && l.size() != 4)
				throw new UCIException("PARAM-0014", "ERROR DE CONFIGURACION " + l.size());
			ParameterDetail d = m.get(IP);
			d.setValue(l.get(0));

			d = m.get(PORT);
			d.setValue(l.get(1));

			d = m.get(TIMEOUT);
			d.setValue(l.get(2));

			if (l.size() == 4) {
				d = m.get(REGISTER);
				d.setValue(l.get(3));
			}

			return m;
		} else {
			return m;

		}
	}

	@Override
	public Serializable receiveMessage() throws Exception {
		throw new UCIException("8171", "El controlador no permite la recepci\ufffdn de Mensajes");
	}

	@Override
	public void sendMessage(Serializable pMessage, Properties pProperties) throws Exception {
		// The response starts as the request object, so on failure the error is set on the request
		// and that same object is recorded and processed.
		Detail response = (Detail) pMessage;
		Detail msg = (Detail) pMessage;
		try {
			this.setLastOutputMessage(pMessage.toString());
			Integer finalTimeout = this.timeout;
			// A message timeout overrides the configured one only when positive, e.g. configured
			// 30 with message 0 keeps 30, while message 5 uses 5.
			if (msg.getTimeout() != null && msg.getTimeout() > 0)
				finalTimeout = msg.getTimeout();
			FitClient fitclient = new FitClient(this.ip, this.port, finalTimeout, this.register);
			response = (Detail) fitclient.sendSerializable((Detail) pMessage);
		} catch (Throwable e) {
			Detail detail = (Detail) pMessage;
			ExceptionHandler eh = new ExceptionHandler(e, (detail != null && detail.getLanguage() != null ? detail
					.getLanguage() : "es"));
			response.setResponse(eh.manage());
		}
		this.setLastInputMessage(response.toString());
		this.registerOK(msg, response);

		ConnectionProcesor cp = new ConnectionProcesor(response, this);
		// run is called directly, so processing completes before sendMessage returns.
		cp.run();
	}

	protected void registerOK(Detail pMessage, Detail pResponse) throws Exception {
		GeneralResponse resp = pResponse.getResponse();
		// Only MAN messages whose response code is "0" or starts with "OK" go to the OK channel
		// log.
		if (resp != null && pMessage.getType().compareTo("MAN") == 0) {
			if (resp.getCode().compareTo("0") == 0 || resp.getCode().startsWith("OK")) {
				ChannelLogger.getInstance("OK").addMessage(pMessage.toErrorXml(), false);
			}
		}
	}

	@Override
	public void setParameters(String pParameters) throws Exception {
		this.fitParameters = this.parseParametes(pParameters);
		this.ip = this.fitParameters.get(IP).getValue();
		this.port = Integer.parseInt(this.fitParameters.get(PORT).getValue());
		this.timeout = Integer.parseInt(this.fitParameters.get(TIMEOUT).getValue());
		// Register stays null when the configuration has only three fields.
		this.register = this.fitParameters.get(REGISTER).getValue();
	}

	@Override
	public void shutdown() throws Exception {
		this.disconnect();

	}

	@Override
	public void startup() throws Exception {
		// No connection is opened here; FitClient connects per message inside sendMessage.
		this.connected = true;
		this.started = true;
		addMessage(
				"Se establece la conexion con el Servidor " + this.fitParameters.get(IP).getValue() + ":"
						+ this.fitParameters.get(PORT).getValue(), DeviceEventTypes.CONNECT);
	}

}
