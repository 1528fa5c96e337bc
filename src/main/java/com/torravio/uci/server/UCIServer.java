/*
 * Process-wide singleton that runs the server. It loads every channel returned by the database
 * together with its auto-start devices, publishes the admin servlet and the HTTP connector through
 * Jetty, and schedules periodic tasks. Loaded channels, stopped channels and the per-channel
 * device maps are changed only inside synchronized methods. The admin servlet and message
 * processors find controllers through getDevice. stop undoes start in reverse order: tasks, then
 * HTTP, then every channel, and finally the maps are emptied.
 */
package com.torravio.uci.server;

import com.torravio.hb.persistence.gene.Tchannels;
import com.torravio.hb.persistence.uci.Tdevice;
import com.torravio.uci.client.ToDo;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.server.manager.AdminServlet;
import com.torravio.uci.server.manager.DataAccess;
import com.torravio.uci.server.manager.DeviceEventTypes;
import com.torravio.uci.server.tcp.http.HttpController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Servidor UCI: carga los canales y dispositivos de la base de datos, inicia los dispositivos de
 * inicio automatico, atiende la administracion y el conector HTTP con Jetty y ejecuta las tareas
 * programadas de uci.properties.
 */
public class UCIServer {

	private static final UCILogger LOG = UCILogger.getInstance();

	private static UCIServer instance;

	/** canal -> descripcion, de los canales cargados */
	private final Map<String, String> channels = new TreeMap<String, String>();

	/** canales cargados que estan detenidos */
	private final List<String> stopped = new ArrayList<String>();

	/** canal -> dispositivo -> controlador */
	private final Map<String, Map<String, Controlador>> devices = new TreeMap<String, Map<String, Controlador>>();

	private Server http;

	/**
	 * Daemon timer created by startTasks, so it does not keep the JVM alive; it is null until
	 * start reaches that step.
	 */
	private Timer tasks;

	public static void main(String[] args) throws Exception {
		getInstance().start();
	}

	public static synchronized UCIServer getInstance() {
		if (instance == null) {
			instance = new UCIServer();
		}
		return instance;
	}

	/**
	 * If reading the property throws, the name falls back to "UCI".
	 */
	public static String getServerName() {
		try {
			return Parameters.getInstance().getValue("uci.server.name");
		} catch (Exception e) {
			return "UCI";
		}
	}

	public void start() throws Exception {
		Parameters param = Parameters.getInstance();
		LOG.info("Iniciando el servidor UCI " + getServerName());
		for (Tchannels channel : DataAccess.getChannels()) {
			loadChannel(channel);
		}
		http = new Server(param.getIntValue("uci.http.port"));
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/UCI");
		context.addServlet(new ServletHolder(new AdminServlet()), "/UCI");
		context.addServlet(HttpController.Servlet.class, "/HTTP/*");
		http.setHandler(context);
		http.start();
		LOG.info("Administracion de UCI en http://127.0.0.1:" + param.getValue("uci.http.port") + "/UCI/UCI");
		// Tasks are scheduled last, after channels are loaded and Jetty is running.
		startTasks(param.getValues("uci.task"));
	}

	public void stop() throws Exception {
		if (tasks != null) {
			tasks.cancel();
		}
		if (http != null) {
			http.stop();
		}
		// Shuts down the started devices of every channel; the maps are then cleared, so a later
		// start reloads everything from the database.
		for (String channel : new ArrayList<String>(channels.keySet())) {
			stopChannel(channel);
		}
		channels.clear();
		devices.clear();
		stopped.clear();
	}

	/**
	 * Cada tarea es "clase|periodo en segundos|parametros".
	 */
	private void startTasks(String[] config) {
		tasks = new Timer("UCITasks", true);
		for (String line : config) {
			// For "com.x.Clean|60|a|b" the limit of 3 gives class com.x.Clean, period 60 and
			// parameters "a|b". A line with no "|" throws here, and the remaining lines are
			// skipped.
			final String[] task = line.split("\\|", 3);
			// 60 seconds becomes 60000 ms, used as both the first delay and the interval.
			final long period = Long.parseLong(task[1].trim()) * 1000L;
			tasks.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					runTask(task[0].trim(), task.length > 2 ? task[2] : "");
				}
			}, period, period);
			LOG.info("Tarea programada " + task[0] + " cada " + task[1] + " segundos");
		}
	}

	public static String runTask(String className, String parameters) {
		try {
			ToDo todo = (ToDo) Class.forName(className).getDeclaredConstructor().newInstance();
			String result = todo.execute(parameters);
			LOG.info("Tarea " + className + ": " + result);
			return result;
		} catch (Throwable e) {
			LOG.warning("Tarea " + className + " con error: " + e);
			return null;
		}
	}

	public synchronized void loadChannel(Tchannels channel) throws Exception {
		String code = channel.getPk().getCcanal();
		channels.put(code, channel.getDescripcion());
		// Replaces any earlier device map for this code, so controllers loaded before are no
		// longer reachable through getDevice.
		devices.put(code, new TreeMap<String, Controlador>());
		for (Tdevice device : DataAccess.getDevices(code)) {
			// Only devices with an auto-start flag of "1" load here; the others can be loaded
			// later with admin command "26".
			if ("1".equals(device.getInicioautomatico())) {
				loadDevice(device);
			}
		}
	}

	/**
	 * Crea el controlador del dispositivo por su clase y le entrega sus parametros; un dispositivo
	 * que no inicia se reporta y no se carga.
	 */
	public synchronized Controlador loadDevice(Tdevice device) {
		String channel = device.getPk().getCcanal();
		String name = device.getPk().getCdispositivo();
		try {
			Controlador controlador = (Controlador) Class.forName(device.getControlador()).getDeclaredConstructor().newInstance();
			controlador.init(channel, name, device.getParametros(), device.getAgrupamiento(), device.getInicioautomatico());
			controlador.setParameters(device.getParametros());
			if (!controlador.isStarted()) {
				controlador.startup();
			}
			// The controller is registered only after setParameters and startup succeed; if either
			// fails it stays out of the map and an ERROR event is recorded.
			devices.get(channel).put(name, controlador);
			LOG.info("Dispositivo " + channel + "/" + name + " iniciado (" + device.getControlador() + ")");
			return controlador;
		} catch (Throwable e) {
			LOG.warning("No se pudo iniciar el dispositivo " + channel + "/" + name + ": " + e);
			try {
				DataAccess.addEvent(channel, name, DeviceEventTypes.ERROR, String.valueOf(e));
			} catch (Exception e1) {
				LOG.throwing(e1);
			}
			return null;
		}
	}

	public synchronized Map<String, String> getChannels() {
		// Returns the live map, not a copy.
		return channels;
	}

	/**
	 * A channel that is not loaded is reported as not started.
	 */
	public synchronized boolean isStarted(String channel) {
		return channels.containsKey(channel) && !stopped.contains(channel);
	}

	public synchronized Map<String, Controlador> getDevices(String channel) throws UCIException {
		Map<String, Controlador> map = devices.get(channel);
		if (map == null) {
			throw new UCIException("UCI-0001", "El canal " + channel + " no esta cargado en el servidor");
		}
		return map;
	}

	/**
	 * Not synchronized itself; the lookup goes through the synchronized getDevices, and an unknown
	 * channel fails with UCI-0001 before UCI-0002 is checked.
	 */
	public Controlador getDevice(String channel, String device) throws UCIException {
		Controlador controlador = getDevices(channel).get(device);
		if (controlador == null) {
			throw new UCIException("UCI-0002", "El dispositivo " + device + " no esta cargado en el canal " + channel);
		}
		return controlador;
	}

	public synchronized void startChannel(String channel) throws Exception {
		// If one device's startup throws, the devices after it are not started and the channel
		// remains in stopped.
		for (Controlador controlador : getDevices(channel).values()) {
			if (!controlador.isStarted()) {
				controlador.startup();
			}
		}
		stopped.remove(channel);
	}

	public synchronized void stopChannel(String channel) throws Exception {
		for (Controlador controlador : getDevices(channel).values()) {
			if (controlador.isStarted()) {
				controlador.shutdown();
			}
		}
		// The check keeps a channel from being listed twice when it is stopped again.
		if (!stopped.contains(channel)) {
			stopped.add(channel);
		}
	}
}
