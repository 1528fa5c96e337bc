/*
 * Handles admin requests posted as a Java-serialized Map. doPost reads the Map, execute dispatches
 * on the "command" code against the UCIServer singleton, and the reply Map is written back
 * serialized. A failure in reading or executing becomes a reply with the innermost cause's code
 * (or "1") and its message. Commands 0, 1, 2 and 4 take the channel from key "chanel" and the
 * device from key "server"; commands 3 and 26 take the device from key "device".
 */
package com.torravio.uci.server.manager;

import com.torravio.hb.persistence.gene.Tchannels;
import com.torravio.hb.persistence.uci.Tdevice;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.server.Controlador;
import com.torravio.uci.server.UCIServer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Administracion del servidor: recibe un Map serializado con "command" y sus datos (Manager) y
 * responde un Map con "response" ("0" bien) y "description" (el error).
 */
public class AdminServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		Map<String, Object> reply = new HashMap<String, Object>();
		try {
			// The unchecked cast means a payload that is not a Map fails with ClassCastException
			// and is reported with code "1".
			Map<String, Object> request = (Map<String, Object>) new ObjectInputStream(req.getInputStream()).readObject();
			reply.putAll(execute(request));
			// Set after execute's entries are copied, so it overrides any "response" key from
			// execute.
			reply.put("response", "0");
		} catch (Throwable e) {
			Throwable cause = e;
			// Walks down to the innermost cause; the second test stops at a cause that points to
			// itself.
			while (cause.getCause() != null && cause.getCause() != cause) {
				cause = cause.getCause();
			}
			UCILogger.getInstance().warning("Administracion: " + cause);
			// For example, a UCIException with code UCI-0002 wrapped in a RuntimeException gives
			// response UCI-0002, while an IOException gives "1".
			reply.put("response", cause instanceof UCIException && ((UCIException) cause).getCode() != null ? ((UCIException) cause).getCode() : "1");
			reply.put("description", cause.getMessage() != null ? cause.getMessage() : cause.toString());
		}
		ObjectOutputStream out = new ObjectOutputStream(resp.getOutputStream());
		out.writeObject(reply);
		out.flush();
	}

	private Map<String, Object> execute(Map<String, Object> request) throws Exception {
		UCIServer server = UCIServer.getInstance();
		String command = (String) request.get("command");
		String channel = (String) request.get("chanel");
		String deviceName = (String) request.get("server");
		Map<String, Object> reply = new HashMap<String, Object>();
		// Commands 0 and 1 shut down or start one loaded device; getDevice throws UCI-0001 or
		// UCI-0002 if the channel or device is not loaded.
		if ("0".equals(command)) {
			server.getDevice(channel, deviceName).shutdown();
		} else if ("1".equals(command)) {
			server.getDevice(channel, deviceName).startup();
		} else if ("2".equals(command)) {
			reply.put("status", server.getDevice(channel, deviceName).getStatus());
		} else if ("3".equals(command)) {
			// Command 3 lists the devices of a channel that pass every filter.
			reply.put("services", getServices(channel, (String) request.get("device"), (String) request.get("connector"),
					(String) request.get("status"), (String) request.get("connection")));
		} else if ("4".equals(command)) {
			reply.put("service", getService(server.getDevice(channel, deviceName)));
		} else if ("5".equals(command)) {
			// Command 5 lists each loaded channel with its started state as "true" or "false".
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map.Entry<String, String> entry : server.getChannels().entrySet()) {
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("NAME", entry.getKey());
				m.put("STATUS", String.valueOf(server.isStarted(entry.getKey())));
				m.put("DESCRIPTION", entry.getValue());
				list.add(m);
			}
			reply.put("chanels", list);
		} else if ("6".equals(command)) {
			server.stopChannel(channel);
		} else if ("7".equals(command)) {
			server.startChannel(channel);
		} else if ("17".equals(command)) {
			// Command 17 lists channel codes that exist in the database but are not loaded in the
			// server.
			ArrayList<String> list = new ArrayList<String>();
			for (Tchannels tc : DataAccess.getChannels()) {
				if (!server.getChannels().containsKey(tc.getPk().getCcanal())) {
					list.add(tc.getPk().getCcanal());
				}
			}
			reply.put("disabledchannels", list);
		} else if ("18".equals(command)) {
			for (Tchannels tc : DataAccess.getChannels()) {
				// Command 18 loads a database channel only if it is not already loaded; any other
				// case ends in UCI-0003.
				if (tc.getPk().getCcanal().equals(channel) && !server.getChannels().containsKey(channel)) {
					server.loadChannel(tc);
					return reply;
				}
			}
			throw new UCIException("UCI-0003", "El canal " + channel + " no existe o ya esta cargado");
		} else if ("19".equals(command)) {
			// The LinkedHashSet drops repeated class names and keeps them in first-seen order.
			Set<String> list = new LinkedHashSet<String>();
			for (String code : server.getChannels().keySet()) {
				for (Controlador controlador : server.getDevices(code).values()) {
					list.add(controlador.getClass().getName());
				}
			}
			reply.put("controllers", new ArrayList<String>(list));
		} else if ("21".equals(command) || "22".equals(command)) {
			// Commands 21 and 22 start or stop every loaded channel; an exception stops the loop,
			// so later channels are left unchanged.
			for (String code : new ArrayList<String>(server.getChannels().keySet())) {
				if ("21".equals(command)) {
					server.startChannel(code);
				} else {
					server.stopChannel(code);
				}
			}
		} else if ("25".equals(command)) {
			ArrayList<String> list = new ArrayList<String>();
			for (String code : server.getChannels().keySet()) {
				for (Tdevice td : DataAccess.getDevices(code)) {
					// Command 25 lists database devices of loaded channels that are not loaded, as
					// "channel/device".
					if (!server.getDevices(code).containsKey(td.getPk().getCdispositivo())) {
						list.add(code + "/" + td.getPk().getCdispositivo());
					}
				}
			}
			reply.put("disableddevices", list);
		} else if ("26".equals(command)) {
			String device = (String) request.get("device");
			Map<String, Controlador> loaded = server.getDevices(channel);
			for (Tdevice td : DataAccess.getDevices(channel)) {
				if (td.getPk().getCdispositivo().equals(device) && !loaded.containsKey(device)) {
					// loadDevice returns null when the device cannot start, which is reported as
					// UCI-0005; UCI-0004 covers a device that is unknown or already loaded.
					if (server.loadDevice(td) == null) {
						throw new UCIException("UCI-0005", "El dispositivo " + device + " no pudo iniciarse");
					}
					return reply;
				}
			}
			throw new UCIException("UCI-0004", "El dispositivo " + device + " no existe o ya esta cargado");
		} else if ("DYNAMIC".equals(command)) {
			// Re-dispatches using the command taken from "KEY", on a copy so the request map is
			// not changed.
			Map<String, Object> dynamic = new HashMap<String, Object>(request);
			dynamic.put("command", request.get("KEY"));
			return execute(dynamic);
		} else {
			throw new UCIException("UCI-0000", "Comando no reconocido: " + command);
		}
		return reply;
	}

	private List<Map<String, Object>> getServices(String channel, String device, String connector, String status,
			String connection) throws Exception {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// SQL-style wildcards: "%" becomes ".*" and "_" becomes ".", so "DEV%" matches DEV01.
		// Other characters reach the regex unchanged.
		String pattern = device == null ? ".*" : device.replace("%", ".*").replace("_", ".");
		// An entry is built for every device, which calls getDescription and isConnected, before
		// the filters are applied.
		for (Controlador controlador : UCIServer.getInstance().getDevices(channel).values()) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("NAME", controlador.getDispositivo());
			m.put("DESCRIPTION", controlador.getDescription());
			m.put("STATUS", String.valueOf(controlador.isStarted()));
			m.put("CONNECT", String.valueOf(controlador.isConnected()));
			if (controlador.getDispositivo().matches(pattern) && matches(connector, controlador.getClass().getSimpleName())
					&& matches(status, m.get("STATUS")) && matches(connection, m.get("CONNECT"))) {
				list.add(m);
			}
		}
		return list;
	}

	/**
	 * Un filtro "0" (o ausente) acepta todo; otro valor debe ser igual al valor mostrado.
	 */
	private boolean matches(String filter, Object value) {
		// For example, status "true" keeps only started devices, while "0" or null keeps all of
		// them.
		return filter == null || "0".equals(filter) || filter.equalsIgnoreCase(String.valueOf(value));
	}

	private Map<String, Object> getService(Controlador controlador) throws Exception {
		// A new formatter is created on each call, so it is never shared between requests.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("NAME", controlador.getDispositivo());
		m.put("STATUS", String.valueOf(controlador.isStarted()));
		m.put("DESCRIPTION", controlador.getDescription());
		m.put("CONNECT", String.valueOf(controlador.isConnected()));
		m.put("INIT DATE", format(format, controlador.getInitDate()));
		m.put("INPUT COUNT", String.valueOf(controlador.getInputCount()));
		m.put("OUTPUT COUNT", String.valueOf(controlador.getOutputCount()));
		m.put("LAST INPUT", controlador.getLastInput());
		m.put("LAST OUTPUT", controlador.getLastOutput());
		m.put("LAST INPUT DATE", format(format, controlador.getLastInputDate()));
		m.put("LAST OUTPUT DATE", format(format, controlador.getLastOutputDate()));
		m.put("PARAMETERS", controlador.getParametersText());
		m.put("GROUPING", controlador.getGrouping());
		m.put("INIT", controlador.getInit());
		m.put("service.extra", controlador.getExtraData());
		return m;
	}

	private String format(SimpleDateFormat format, Date date) {
		// Null dates stay null in the reply.
		return date == null ? null : format.format(date);
	}
}
