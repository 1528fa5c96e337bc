/*
 * Receives HTTP requests for connectors that are looked up by their configured URL value, and
 * answers each request with whatever reply bytes the connector's processing produces. Each
 * controller registers itself in a static map keyed by that value, and the nested servlet finds
 * the controller from the request path. Under a lock on that controller, the servlet passes the
 * request body to a ConnectionProcesor and then writes out the bytes that sendMessage left in
 * responseData. Parameters travel as a "#URL#TIMEOUT#" string built by formatParameters and read
 * back by parseParametes. setParameters must run before startup, because startup reads the URL
 * from the parsed parameters.
 */
package com.torravio.uci.server.tcp.http;

import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.server.ConnectionProcesor;
import com.torravio.uci.server.Controlador;
import com.torravio.uci.server.manager.ParameterDetail;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class HttpController extends Controlador {
	
	/**
	 * Logger
	 */
	private static UCILogger log = UCILogger.getInstance();

	/**
	 * Shared by every controller and the servlet. The key is the URL parameter value, so a
	 * controller with URL "orders" serves request path "/orders". Registering a second controller
	 * with the same value replaces the first.
	 */
	private static final Map<String, HttpController> INSTANCES = new HashMap<String, HttpController>();

	private boolean connected = false;

	/**
	 * Written by sendMessage while ConnectionProcesor.run executes, then read by the servlet right
	 * after, inside the same synchronized block.
	 */
	private byte[] responseData;

	private static final String URL = "URL";
	private static final String TIMEOUT = "TIMEOUT";

	private Map<String, ParameterDetail> parameters;

	public void startup() throws Exception {
		// Needs setParameters to have run first; with parameters still null this line throws.
		INSTANCES.put(this.parameters.get(URL).getValue(), this);
		log.info("HttpController iniciado correctamente");
	}

	public void setParameters(String pParameters) throws Exception {
		this.parameters = parseParametes(pParameters);

		String path = this.parameters.get(URL).getValue();
		log.info("Registrando HttpController para ruta " + path);
		// Registering here makes the path reachable as soon as parameters are set, even before
		// startup is called.
		INSTANCES.put(path, this);

		this.connected = true;
	}

	@Override
	public void disconnect() throws Exception {
		this.connected = false;

	}

	public void shutdown() throws Exception {
		// The key built from device and channel is only a fallback; when parsed parameters exist,
		// the URL value is removed instead.
		String path = this.getDispositivo() + "/" + this.getChannel();
		if (this.parameters != null && !this.parameters.isEmpty()) {
			path = this.parameters.get(URL).getValue();
		}
		INSTANCES.remove(path);
	}

	public String getDescription() throws Exception {
		return "Conector HTTP que permite la recepcion de mensajes en modo Request/Response";
	}

	public String getStatus() throws Exception {
		return this.isConnected() ? "UP" : "DOWN";
	}

	public boolean isConnected() throws Exception {
		return this.connected;
	}

	public boolean isStarted() throws Exception {
		// iniciado mientras su ruta esta registrada
		return INSTANCES.containsValue(this);
	}

	/**
	 * Builds "#URL#TIMEOUT#", for example URL "orders" and TIMEOUT "30" give "#orders#30#".
	 */
	public String formatParameters(Map<String, String> pParameters) throws Exception {
		String aux = "";
		String data = "";

		aux = pParameters.get(URL);
		if (StringUtils.isBlank(aux)) {
			throw new UCIException("PARAM-0001", URL + ": VALOR REQUERIDO");
		}
		data += "#" + aux;

		try {
			// Parsing normalises the number, so "030" is stored as "30"; a null or non-numeric
			// TIMEOUT is reported as a UCIException.
			aux = "" + Integer.parseInt(pParameters.get(TIMEOUT));
			data += "#" + aux;
		} catch (Exception e) {
			throw new UCIException("PARAM-0001", TIMEOUT + ": SE ESPERABA UN NUMERO");
		}
		data += "#";
		return data;
	}

	public Map parseParametes(String pParameters) throws Exception {
		ParameterDetail detail = null;
		Map details = this.initParameters();

		if (StringUtils.isBlank(pParameters))
			return details;

		// StringTokenizer skips empty tokens, so the leading and trailing '#' of "#orders#30#"
		// still yield exactly ["orders", "30"]. A URL containing '#' yields extra tokens and fails
		// the size check below.
		StringTokenizer tokenizer = new StringTokenizer(pParameters, "#");
		List<String> values = new ArrayList<String>();

		while (tokenizer.hasMoreElements()) {
			values.add((String) tokenizer.nextElement());
		}

		if (values.size() != 2) {
			throw new UCIException("PARAM-0000", "ERROR DE CONFIGURACION");
		}

		detail = (ParameterDetail) details.get(URL);
		detail.setValue(values.get(0));

		detail = (ParameterDetail) details.get(TIMEOUT);
		// The timeout is stored as text and is not checked as a number here.
		detail.setValue(values.get(1));

		return details;
	}

	public void sendMessage(Serializable pMessage, Properties pProperties) throws Exception {

		// no importa como viene ya se convierte al out stream
		if (pMessage instanceof String) {
			// Strings are sent as UTF-8 bytes; any other message must already be a byte[], or the
			// cast below throws ClassCastException.
			this.responseData = ((String) pMessage).getBytes("UTF-8");
		} else {
			this.responseData = (byte[]) pMessage;
		}
	}

	@Override
	public Serializable receiveMessage() throws Exception {
		return null;// solo recibe request, no puede recibir otra cosa;
	}

	private Map<String, ParameterDetail> initParameters() throws Exception {
		ParameterDetail detail = null;
		Map<String, ParameterDetail> details = new HashMap<String, ParameterDetail>();

		// URL
		detail = new ParameterDetail(URL, "URL del Servicio", String.class, true);
		details.put(detail.getName(), detail);

		// TIMEOUT
		detail = new ParameterDetail(TIMEOUT, "Timeout del Servicio", Integer.class, true);
		details.put(detail.getName(), detail);

		return details;
	}

	public static class Servlet extends HttpServlet {

		public void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

			// Drops the leading slash, turning "/orders" into the registry key "orders".
			String path = req.getPathInfo().substring(1);

			// An unregistered path is answered with status 500 and no processing.
			if (!INSTANCES.containsKey(path)) {
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
						"No se puede encontrar el dispositivo con el path " + path);
				return;
			}

			HttpController controller = INSTANCES.get(path);

			// Locking the controller makes requests to the same path run one at a time, so one
			// request cannot overwrite another request's responseData before it is written.
			synchronized (controller) {
				// The processor runs synchronously on the servlet thread and is expected to
				// produce the reply through sendMessage.
				ConnectionProcesor cp = new ConnectionProcesor(IOUtils.toByteArray(req.getInputStream()), controller);
				cp.setIden(Thread.currentThread().getName());
				cp.run();

				// devuelve en el response la data dejada por sendMessage
				resp.getOutputStream().write(controller.responseData);
			}

		}

	}

}
