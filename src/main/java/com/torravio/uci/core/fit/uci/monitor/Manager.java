/*
 * Client for a monitor server reached over a URLConnection: each request is a Map of parameters
 * serialized with Java object streams, and the reply is a serialized Map checked for errors.
 * Public methods pick a command code and, for queries, return one entry of the reply Map. The
 * channel, device and opcion fields, set through the Lombok-generated setters, are added to every
 * later request until changed, so callers set them before the command that needs them.
 */
package com.torravio.uci.core.fit.uci.monitor;

import com.torravio.uci.common.UCIException;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.apache.commons.lang.StringUtils;

@Data
public class Manager {

	/**
	 * Target of every request; fixed at construction.
	 */
	private final URL server;
	private String channel, device;
	private String[] opcion;

	public Manager(String url) throws MalformedURLException {
		server = new URL(url);
	}

	public Manager(URL server) throws MalformedURLException {
		this.server = server;
	}

	//--------------------------------------------------------------------------
	// General Command Management
	//--------------------------------------------------------------------------
	public List<Map<String, Object>> getChannelList() throws UCIException {
		// Query replies are read under fixed keys; a reply without the key yields null rather than
		// an error.
		Map<String, Object> m = execute(null, "5");
		return (List<Map<String, Object>>) m.get("chanels");
	}

    public List getDisabledChannels() throws UCIException {
        Map<String, Object> m = execute(null, "17");
        return (List) m.get("disabledchannels");
    }

    public List getDisabledDevices() throws UCIException {
        Map<String, Object> m = execute(null, "25");
        return (List) m.get("disableddevices");
    }
    
	public Map<String, Object> getServiceDetail(String pKey) throws UCIException {
		Map<String, Object> m = execute(pKey, "4");
		return (Map<String, Object>) m.get("service");
	}

	/**
	 * The four filters travel as device, connector, status and connection entries, next to the
	 * shared fields that execute adds.
	 */
	public List<Map<String, Object>> getServicesList(String device, String connector, String estatus, String connection)
			throws UCIException {

		Map<String, Object> mParam = new HashMap<String, Object>();
		mParam.put("device", device);
		mParam.put("connector", connector);
		mParam.put("status", estatus);
		mParam.put("connection", connection);

		Map<String, Object> m = execute(null, "3", mParam);
		return (List<Map<String, Object>>) m.get("services");
	}

	public List getControllerList() throws UCIException {
		Map<String, Object> m = execute(null, "19");
		return (List) m.get("controllers");
	}

	//--------------------------------------------------------------------------
	// Basic Command Management
	//--------------------------------------------------------------------------
	public void shutdown(String pKey) throws UCIException {
		execute(pKey, "0");
	}

	public void shutdown() throws UCIException {
		execute(null, "6");
	}

	public void startup(String pKey) throws UCIException {
		execute(pKey, "1");
	}

	public void startServer() throws UCIException {
		execute(null, "21");
	}

	public void stopServer() throws UCIException {
		execute(null, "22");
	}

	public void startup() throws UCIException {
		execute(null, "7");
	}

	public String status(String pKey) throws UCIException {
		Map m = execute(pKey, "2");
		return (String) m.get("status");
	}

	//--------------------------------------------------------------------------
	// Advanced Command Management
	//--------------------------------------------------------------------------
	public void initChannel(String channel) throws UCIException {
		// The channel stays set after this call and is sent with every later command.
		this.channel = channel;
		execute(null, "18");
	}

	public Map sendCommand(String pCommand) throws UCIException {
		return execute(null, pCommand);
	}

	/**
	 * Builds its request from scratch, so channel, device and opcion are not included. Parameter
	 * keys are copied after command and KEY and can overwrite them. Unlike execute, only a
	 * response of "1" counts as failure.
	 */
	public Map executeDynamicCommand(String pKey, Map pParameters)
			throws UCIException {
		String key;
		Iterator it;
		Map m = new HashMap();
		m.put("command", "DYNAMIC");
		m.put("KEY", pKey);
		if (pParameters != null) {
			it = pParameters.keySet().iterator();
			while (it.hasNext()) {
				key = (String) it.next();
				m.put(key, pParameters.get(key));
			}
		}
		Map r = send(m);
		String response = (String) r.get("response");
		if (response.compareTo("1") == 0) {
			throw new UCIException((String) r.get("description"));
		}

		return r;

	}

	//--------------------------------------------------------------------------
	// Base Communication
	//--------------------------------------------------------------------------
	private Map<String, Object> execute(String pKey, String pCommand)
			throws UCIException {
		return execute(pKey, pCommand, new HashMap());
	}

	/**
	 * Example: with channel "C" set, startup("X") sends server=X, chanel=C and command=1. Any
	 * response other than "0" raises a UCIException carrying the response and description.
	 */
	private Map<String, Object> execute(String pKey, String pCommand,
			Map<String, Object> m) throws UCIException {
		if (pKey != null) {
			m.put("server", pKey);
		}
		if (channel != null) {
			m.put("chanel", channel);
		}
		if (device != null) {
			m.put("device", device);
		}
		if (opcion != null) {
			m.put("opcion", opcion);
		}
		// Command is written last, so an extra parameter named command is overwritten.
		m.put("command", pCommand);
		Map<String, Object> r = send(m);
		String response = (String) r.get("response");
		String description = (String) r.get("description");
		if (response.compareTo("0") != 0) {
			throw new UCIException(response, description);
		}
		return r;
	}

	private Map<String, Object> send(Object msg) throws UCIException {
		try {
			// The request is written before the input stream is opened, because on a URLConnection
			// output must be sent before the reply is read.
			URLConnection con = server.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			OutputStream out = con.getOutputStream();
			ObjectOutputStream oo = new ObjectOutputStream(out);
			oo.writeObject(msg);
			InputStream in = con.getInputStream();
			ObjectInputStream io = new ObjectInputStream(in);
			Map<String, Object> m = (Map<String, Object>) io.readObject();
			io.close();
			oo.close();

			// Any non-empty description counts as a failure even when response is "0", so execute
			// only sees replies with an empty description.
			String error = (String) m.get("description");
			if (StringUtils.isNotEmpty(error)) {
				throw new UCIException("", (String) m.get("description"));
			} else {
				return m;
			}
		} catch (ClassNotFoundException ex) {

			throw new UCIException("", "", ex);
		} catch (IOException ex) {

			throw new UCIException("", "", ex);
		}

	}

}
