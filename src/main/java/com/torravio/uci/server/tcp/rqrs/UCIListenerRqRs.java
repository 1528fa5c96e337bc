/*
 * Listens for TCP request/response clients on a port. setParameters parses the configuration
 * through TCPUtil, opens a ServerSocket and starts run, which accepts sockets and gives each one
 * to add. add creates a ReaderRqRs thread per socket and keeps it in readers under a generated
 * name. A reply goes through sendMessage, which picks the reader by the "id" property and then
 * always removes it, closing its socket, so each connection carries one request and one reply. The
 * use flag, together with wait and notifyAll inside the synchronized add and remove, guards
 * readers and count and caps concurrent readers at maxConnections.
 */
package com.torravio.uci.server.tcp.rqrs;

import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.server.Controlador;
import com.torravio.uci.server.manager.DataAccess;
import com.torravio.uci.server.manager.DeviceEventTypes;
import com.torravio.uci.server.manager.ParameterDetail;
import com.torravio.uci.server.tcp.TCPUtil;

import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class UCIListenerRqRs extends Controlador {

  /**
   * Busy flag set only inside add and remove; each of them waits while it is set.
   */
  boolean use = false;

  /**
   * Number of readers currently open; add increments it, remove decrements it, and it is compared
   * against maxConnections.
   */
  int count = 0;

  /**
   * A value of zero or less turns the cap off. setParameters overwrites it from the "length"
   * property.
   */
  int maxConnections = 10;

  /**
   * Running counter used for reader names; it wraps to 0 once it passes 10000.
   */
  int total = 0;

  private ServerSocket server = null;

  private UCILogger logger;

  /**
   * Starts true, so startup throws until shutdown has set it false.
   */
  private boolean service = true;

  private Map<String, ReaderRqRs> readers = new HashMap<String, ReaderRqRs>();

  public UCIListenerRqRs() {
    this.logger = UCILogger.getInstance();
  }

  public synchronized void add(Socket pClient) throws Exception {
    // Blocks the accepting thread while the cap is reached. For example, with maxConnections 10
    // and count 10, it waits until a remove decrements count and calls notifyAll; wait releases
    // the monitor in the meantime.
    while (this.use || (this.maxConnections > 0 && this.count >= this.maxConnections)) {
      this.wait();
    }
    this.use = true; // sincroniza el acceso a this.readers

    this.count++;
    this.total++;
    if (this.total > 10000) {
      this.total = 0;
    }

    ReaderRqRs reader = new ReaderRqRs(this.generateName(this.total), pClient, this);
    this.readers.put(reader.getReaderName(), reader);

    // The CONNECT event is logged only when going from zero readers to one.
    if (this.readers.keySet().size() == 1) {
      this.addMessage("Se establece la conexion con Clientes RqRs", DeviceEventTypes.CONNECT);

    }
    reader.setPriority(Thread.MAX_PRIORITY);
    reader.start();
    this.use = false; // libera el acceso a las variables del sincronizadas
    // avisa a los hilos en estado de espera
    notifyAll();
  }

  @Override
  public synchronized void disconnect() throws Exception {
    Iterator<String> it = this.readers.keySet().iterator();
    while (it.hasNext()) {
      String key = it.next();
      ReaderRqRs r = this.readers.get(key);
      r.close();
    }
    this.addMessage("Se cierra la conexion con Clientes RqRs", DeviceEventTypes.DISCONNECT);
  }

  public String formatParameters(Map pParameters) throws Exception {
    /*
    * S (service) |LISTENER/LISTENERREPLY
    * #xxx.xxx.xxx.xxx (ip-address)
    * #nnnn (puerto)
    * #xx-xx-xx-xx-xx (mac-address)
    * #nnnn (tipo de header)
    * #nnnn (longitud-tamaño del header)
    * #nnn (ascii del token separador)
    * #nnnn (timeout)
    */
    String data = "S#LISTENER";
    String aux = (String) pParameters.get("ip-addr");
    if (aux == null || aux.compareTo("") == 0) {
      throw new UCIException("PARAM-0001", "IP" + ": VALOR REQUERIDO");
    }
    data += "#" + aux;
    try {
      aux = "" + Integer.parseInt((String) pParameters.get("port"));
    } catch (Exception e) {
      throw new UCIException("PARAM-0001", "PORT" + ": SE ESPERABA UN NUMERO");
    }
    data += "#" + aux;
    // la mac-address se guarda con un valor fijo
    aux = "XX-XX-XX-XX-XX";
    data += "#" + aux;

    try {
      aux = "" + Integer.parseInt((String) pParameters.get("header-type"));
    } catch (Exception e) {
      throw new UCIException("PARAM-0001", "HEADER" + ": SE ESPERABA UN NUMERO");
    }

    // Only the header types 0 to 6 are accepted, the same values listed as domain values in
    // initParameters.
    switch (Integer.parseInt(aux)) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
        data += "#" + aux;
        break;
      default:
        throw new UCIException("PARAM-0001", "HEADER" + ": CABECERA NO VALIDA");

    }// switch

    try {
      aux = "" + Integer.parseInt((String) pParameters.get("length"));
    } catch (Exception e) {
      throw new UCIException("PARAM-0001", "LONGITUD" + ": SE ESPERABA UN NUMERO");
    }
    data += "#" + aux;
    try {
      aux = "" + Integer.parseInt((String) pParameters.get("ascii"));
    } catch (Exception e) {
      throw new UCIException("PARAM-0001", "TOKEN" + ": SE ESPERABA UN NUMERO");
    }
    // The separator must be a single byte value from 0 to 255; timeout is checked only after this
    // passes.
    if (Integer.parseInt(aux) <= 255 &&
          Integer.parseInt(aux) >= 0) {
      data += "#" + aux;
      try {
        aux = "" + Integer.parseInt((String) pParameters.get("timeout"));
      } catch (Exception e) {
        throw new UCIException("PARAM-0001", "TIMEOUT" + ": SE ESPERABA UN NUMERO");
      }
      data += "#" + aux;
    } else {
      throw new UCIException("PARAM-0001", "TOKEN" + ": ASCII NO VALIDO");
    }
    return data;
  }

  /**
   * Adds 'a' until the name is free, so with total 5 and "Reader5" still in use the result is
   * "Reader5a". This matters after total wraps to 0.
   */
  private String generateName(int pCount) {
    String key = "Reader" + pCount;
    while (this.readers.containsKey(key)) {
      key += "a";
    }
    return key;
  }

  public String getDescription() throws Exception {
    return "Conector TCP que permite la recepcion de mensajes en modo Request/Response";
  }

  public String getExtraData() {
    return "Numero de conexiones " + this.readers.size();
  }

  private int getPort() {
    // Throws NumberFormatException if "port" is missing or not a number.
    return Integer.parseInt(this.parameters.getProperty("port"));
  }

  public String getStatus() throws Exception {
    return this.service ? "UP" : "DOWN";
  }

  private Map<String, ParameterDetail> initParameters() throws Exception {
    ParameterDetail detail = null;
    Map<String, ParameterDetail> details = new HashMap<String, ParameterDetail>();

    detail = new ParameterDetail("ip-addr",
                                 "IP De Servicio",
                                 String.class,
                                 true);
    details.put(detail.getName(),
                detail);

    detail = new ParameterDetail("port",
                                 "Puerto de Servicio",
                                 Integer.class,
                                 true);

    details.put(detail.getName(),
                detail);
    detail = new ParameterDetail("header-type",
                                 "Tipo de header",
                                 Integer.class,
                                 true);
    detail.addDomainValue("0",
                          "CABECERA LONGITUD NETWORK");
    detail.addDomainValue("1",
                          "CABECERA LONGITUD MAS 2 NETWORK");
    detail.addDomainValue("2",
                          "LONGITUD FIJA");
    detail.addDomainValue("3",
                          "SEPARADO POR TOKEN");
    detail.addDomainValue("4",
                          "ANDINATEL");
    detail.addDomainValue("5",
                          "PACIFICCARD");
    detail.addDomainValue("6",
                          "JAVA OBJECT");
    details.put(detail.getName(),
                detail);

    detail = new ParameterDetail("length",
                                 "Longitud del Mensaje",
                                 Integer.class,
                                 true);
    details.put(detail.getName(),
                detail);

    detail = new ParameterDetail("ascii",
                                 "Ascii del Token Separador de mensaje",
                                 Integer.class,
                                 true);
    details.put(detail.getName(),
                detail);

    detail = new ParameterDetail("timeout",
                                 "Timeout de lectura",
                                 Integer.class,
                                 true);
    details.put(detail.getName(),
                detail);

    return details;
  }

  public boolean isConnected() throws Exception {
    // True while at least one reader is registered, regardless of whether the server socket is
    // open.
    return !this.readers.isEmpty();
  }

  public boolean isStarted() throws Exception {
    return this.service;
  }

  public Map parseParametes(String pParameters) throws Exception {
    ParameterDetail detail = null;
    Map details = this.initParameters();

    if (pParameters == null || pParameters.compareTo("") == 0) {
      return details;
    }

    StringTokenizer tokenizer = new StringTokenizer(pParameters,
                                                    "#");
    List<String> values = new ArrayList<String>();

    while (tokenizer.hasMoreElements()) {
      values.add((String) tokenizer.nextElement());
    }

    // Fields 0 and 1 ("S", "LISTENER") and field 4 (the MAC) are required for the count but their
    // values are not kept.
    if (values.size() != 9) {
      throw new UCIException("PARAM-0000",
                             "ERROR DE CONFIGURACION");
    }

    detail = (ParameterDetail) details.get("ip-addr");
    detail.setValue(values.get(2));

    detail = (ParameterDetail) details.get("port");
    detail.setValue(values.get(3));
    // la direccion MAC (posicion 4) no se lee
    detail = (ParameterDetail) details.get("header-type");
    detail.setValue(values.get(5));

    detail = (ParameterDetail) details.get("length");
    detail.setValue(values.get(6));
    detail = (ParameterDetail) details.get("ascii");
    detail.setValue(values.get(7));

    detail = (ParameterDetail) details.get("timeout");
    detail.setValue(values.get(8));
    return details;
  }

  @Override
  public Serializable receiveMessage() throws Exception {
    // Siempre da un error porque el receiveMessage no le corresponde a un RqRs, si quisiera
    // enviar se debe usar send message que tiene la excepción de la conexion no existe
    throw new UCIException("UCI-0011", "El controlador (" + this.name +
                           ") no permite el env\ufffdo de mensajes");
  }

  /**
   * Frees a connection slot and wakes add, which may be blocked at the cap. The DISCONNECT event
   * below is logged only when the last reader leaves.
   */
  public synchronized void remove(ReaderRqRs pReader) throws Exception {
    while (this.use) {
      this.wait();
    }
    this.use = true;
    this.readers.remove(pReader.getReaderName());
    if (this.readers.isEmpty()) {
      this.addMessage("Se cierra la conexion con Clientes RqRs", DeviceEventTypes.DISCONNECT);
    }
    pReader.close();
    this.count--;
    this.use = false;
    // avisa a los hilos en estado de espera
    notifyAll();
  }

  /**
   * The loop ends as soon as accept fails. The failure is logged only if the server socket is
   * still open, so the close in shutdown ends the thread without an error.
   */
  public void run() {
    try {
      Socket s;
      while (this.server != null) {
        try {
          s = this.server.accept();
        } catch (Exception e) {
          if (this.server != null && !this.server.isClosed()) {
            this.logger.throwing(e);
          }
          return;
        }
        // While service is false, accepted sockets are not handed to any reader.
        if (this.service) {
          s.setKeepAlive(true);
          this.add(s);
        }
      }
    } catch (Exception e) {
      this.logger.throwing(e);
      try {
        this.addMessage(e.getMessage(),
                        DeviceEventTypes.ERROR);
      } catch (Exception e1) {
        logger.throwing(e1);
      }
    } finally {
      // Closes this thread's DataAccess session however the loop ends.
      DataAccess.closeSession();
    }
  }

  public void sendMessage(Serializable pMessage, Properties pProperties) throws Exception {

    // The id must equal a reader's generated name, such as "Reader5".
    String id = (String) pProperties.get("id");
    if (!this.readers.containsKey(id)) {
      throw new UCIException("UCI-0113", "Conexion no existe " + id);
    }

    ReaderRqRs reader = this.readers.get(id);
    try {
      reader.sendMessage(pMessage, pProperties);
    } catch (Exception e) {
      logger.warning(e.getMessage());
    } finally {
      // Runs whether or not the write succeeded, so the connection is always closed after one
      // reply; write errors are only logged.
      this.remove(reader);
    }
  }

  public void setParameters(String pParameters) throws Exception {
    TCPUtil util = TCPUtil.getInstance();
    this.parameters = util.processParametersTCP(pParameters);

    try {
      // The "length" property also sets the cap on concurrent connections. If it is missing or not
      // a number, the cap is 100; "0" turns the cap off.
      this.maxConnections = Integer.parseInt(this.parameters.getProperty("length"));
    } catch (Exception e) {
      this.maxConnections = 100;
    }

    // crea sin un backlog
    this.server = new ServerSocket(this.getPort());
    this.addMessage("Se inicia el Servicio TCP (" + this.name + ") en el puerto " +
                    this.server.getLocalPort() + " con " + this.maxConnections +
                    " conexiones concurrentes", DeviceEventTypes.INIT);
    // Starts the accept loop in run as soon as parameters are set.
    this.start();
  }

  /**
   * Allowed only while service is true. Readers are closed before the server socket, and any
   * failure is wrapped in a plain Exception.
   */
  public void shutdown() throws Exception {
    try {
      if (!this.service) {
        throw new UCIException("UCI-0013", "El Proceso de Rq/Rs (" + this.name +
                               ") ya est\ufffd detenido");
      }
      this.disconnect();

      if (this.server.isClosed()) {
        throw new UCIException("UCI-0013", "El Proceso de Rq/Rs (" + this.name +
                               ") ya est\ufffd detenido");
      }
      // Cleared before the close, so an accept already in progress fails on a closed socket and
      // run returns quietly.
      this.service = false;
      this.server.close();
      this.addMessage("El servicio TCPListener (" + this.name + ") se ha Detenido",
                      DeviceEventTypes.FINISH);
    } catch (Exception e1) {
      throw new Exception(e1);
    }
  }

  /**
   * Allowed only after shutdown. It opens a new ServerSocket on the same port and runs the accept
   * loop on a new Thread wrapping this object.
   */
  public void startup() throws Exception {
    try {
      if (this.service) {
        throw new UCIException("UCI-0014", "El Proceso de Rq/Rs (" + this.name +
                               ") ya est\ufffd iniciado");
      }
      // crea sin un backlog
      this.server = new ServerSocket(this.getPort());
      this.service = true;
      new Thread(this).start();
      this.addMessage("El servicio TCPListener (" + this.name + ") se ha Iniciado",
                      DeviceEventTypes.INIT);
    } catch (Exception e1) {
      throw new Exception(e1);
    }

  }

}
