/*
 * Base class for device connectors. It holds the identity given by init, the raw parameter text,
 * and input/output counters and timestamps. The server creates a subclass by reflection, calls
 * init and then setParameters, and calls startup if isStarted is false. The admin servlet reads
 * the counters and dates for its service view. The abstract methods cover the life cycle (startup,
 * shutdown, disconnect), status queries, and message exchange (receiveMessage, sendMessage) that
 * each connector supplies.
 */
package com.torravio.uci.server;

import com.torravio.uci.common.UciThread;
import com.torravio.uci.server.manager.DataAccess;
import com.torravio.uci.server.manager.DeviceEventTypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Conector de un dispositivo. El servidor lo crea por el nombre de su clase, le da su canal y
 * nombre y llama a setParameters, que inicia su hilo si lo necesita.
 */
public abstract class Controlador extends UciThread {

	protected String name;
	/**
	 * Never assigned in this class; getParameters returns null until a subclass fills it.
	 */
	protected Properties parameters;

	private String channel;
	private String parametersText;
	private String grouping;
	private String init;
	/**
	 * Time the object was created, not the time startup ran.
	 */
	private Date initDate = new Date();
	private int inputCount;
	private int outputCount;
	private String lastInput;
	private String lastOutput;
	private Date lastInputDate;
	private Date lastOutputDate;

	public void init(String pChannel, String pDevice, String pParameters, String pGrouping, String pInit) {
		this.channel = pChannel;
		this.name = pDevice;
		this.parametersText = pParameters;
		this.grouping = pGrouping;
		this.init = pInit;
	}

	public String getChannel() {
		return channel;
	}

	public String getDispositivo() {
		return name;
	}

	public Properties getParameters() {
		return parameters;
	}

	public String getParametersText() {
		return parametersText;
	}

	public String getGrouping() {
		return grouping;
	}

	public String getInit() {
		return init;
	}

	public Date getInitDate() {
		return initDate;
	}

	/**
	 * Stores the text and the current time and adds one to the input count, all under the object
	 * lock.
	 */
	public synchronized void setLastInputMessage(String message) {
		lastInput = message;
		lastInputDate = new Date();
		inputCount++;
	}

	/**
	 * Same as for input, for messages sent out.
	 */
	public synchronized void setLastOutputMessage(String message) {
		lastOutput = message;
		lastOutputDate = new Date();
		outputCount++;
	}

	public int getInputCount() {
		return inputCount;
	}

	public int getOutputCount() {
		return outputCount;
	}

	public String getLastInput() {
		return lastInput;
	}

	public String getLastOutput() {
		return lastOutput;
	}

	public Date getLastInputDate() {
		return lastInputDate;
	}

	public Date getLastOutputDate() {
		return lastOutputDate;
	}

	/**
	 * Registra un evento del dispositivo en tdispositivoeventos.
	 */
	public void addMessage(String message, DeviceEventTypes type) throws Exception {
		// Each call writes its own row through a separate database session, and it throws if the
		// insert fails.
		DataAccess.addEvent(channel, name, type, message);
	}

	public void finish() throws Exception {
		// Only delegates to shutdown.
		shutdown();
	}

	public String getExtraData() {
		return "";
	}

	/** Los valores de una cadena separada por "#": sin el "#" inicial y con los vacios ("#u##p" da u, "", p). */
	public List<String> parseString(String pParameters) {
		// Only one leading "#" is removed, and the split limit -1 keeps trailing empty values, so
		// "a#" gives a and "". A null argument throws NullPointerException.
		return new ArrayList<String>(Arrays.asList(pParameters.replaceFirst("^#", "").split("#", -1)));
	}

	/**
	 * The server passes the same text that init already stored and then calls startup when
	 * isStarted is false, so an implementation can start here or leave that to startup.
	 */
	public abstract void setParameters(String pParameters) throws Exception;

	public abstract String formatParameters(Map<String, String> pParameters) throws Exception;

	public abstract Map parseParametes(String pParameters) throws Exception;

	public abstract String getDescription() throws Exception;

	public abstract String getStatus() throws Exception;

	public abstract boolean isConnected() throws Exception;

	public abstract boolean isStarted() throws Exception;

	public abstract void disconnect() throws Exception;

	public abstract Serializable receiveMessage() throws Exception;

	public abstract void sendMessage(Serializable pMessage, Properties pProperties) throws Exception;

	public abstract void shutdown() throws Exception;

	public abstract void startup() throws Exception;
}
