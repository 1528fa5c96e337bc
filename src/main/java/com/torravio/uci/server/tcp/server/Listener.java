/*
 * Runs a TCP server socket that keeps at most one active client connection and exchanges messages
 * with it through TCPUtil. setParameters parses the connector string, binds the port and starts
 * the accept loop in run. Each accepted socket is screened by manageConnection and the probe-host
 * rule; the socket that is kept becomes client, has its output stream stored in out, and gets a
 * new Reader. receiveMessage, sendMessage and send all use that shared client and out. shutdown
 * closes both sockets, which ends the loop, and startup binds again and runs the loop on a new
 * thread. formatParameters and parseParametes convert between a field map and the nine-field
 * '#'-separated parameter string.
 */
package com.torravio.uci.server.tcp.server;

import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.server.Controlador;
import com.torravio.uci.server.manager.DeviceEventTypes;
import com.torravio.uci.server.manager.ParameterDetail;
import com.torravio.uci.server.tcp.Reader;
import com.torravio.uci.server.tcp.TCPUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class Listener extends Controlador

{

    private ServerSocket server = null;
    /**
     * The single kept connection; null means no client, and run refuses new sockets while it is
     * set.
     */
    private Socket client = null;
    /**
     * Host of the last connection that manageConnection checked while no client was set;
     * disconnect reports it, so it can be stale when the secure check is off.
     */
    private String sHost = null;
    private UCILogger logger;
    /**
     * Busy flag for startup, so that concurrent callers wait on this object's monitor instead of
     * binding twice.
     */
    private boolean monitor = false;
    /**
     * Starts true, so isStarted reports UP even before setParameters, and startup refuses to run
     * until shutdown has cleared it.
     */
    private boolean service = true;
    /**
     * Output stream of the current client, replaced on each accepted connection and used by both
     * send paths.
     */
    private OutputStream out = null;
    private Reader reader = null;

    public Listener()

    {
        this.logger = UCILogger.getInstance();
    }

    public boolean isConnected() throws Exception

    {
        return (this.client == null ? false : this.client.isConnected());
    }

    public String getDescription() throws Exception

    {
        return "Conector TCP que permite el manejo de Sockets Servidor";
    }

    public void setParameters(String pParameters) throws Exception

    {
        TCPUtil util = TCPUtil.getInstance();
        // Parameters must be set before getPort or any read or write, since all of them read from
        // this Properties object.
        parameters = util.processParametersTCP(pParameters);
        this.server = new ServerSocket(this.getPort());
        // The socket is already bound by the constructor above, so this flag only affects the
        // socket's later use.
        this.server.setReuseAddress(true);
        this.addMessage("Se inicia el Servicio TCP (" + name + ") en el puerto " + server.getLocalPort(),
                DeviceEventTypes.INIT);
        // Starts the accept loop of run; the server socket must exist by now, or run exits at
        // once.
        this.start();

    }

    public boolean isStarted() throws Exception

    {
        return this.service;
    }

    public String getStatus() throws Exception

    {
        return (this.service ? "UP" : "DOWN");
    }

    @Override
    public void disconnect() throws Exception

    {
        try {
            // The UCIException thrown here is caught by the catch below, so callers receive it
            // wrapped in a plain Exception after client has been cleared.
            if (!this.isConnected())
                throw new UCIException("UCI-0015", "El conector (" + name + ") no dispone de conexión");
            if (!this.client.isClosed())
                this.client.close();
            this.client = null;
            this.addMessage("Cierre de comunicación: " + this.sHost, DeviceEventTypes.DISCONNECT);
        } catch (Exception e) {
            this.client = null;
            this.addMessage(e.getMessage(), DeviceEventTypes.ERROR);
            throw new Exception(e);
        }

    }

    public static void main(String[] args)

    {
        try {
            Listener l = new Listener();
            l.setParameters("S#ATM.1M90#172.31.148.35#26246#XX-XX-XX-XX-XX-XX#0#0#0#0#");
            Thread.sleep(30000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Serializable receiveMessage() throws Exception

    {
        Serializable data = null;
        // Built up front but thrown only when there is no client.
        UCIException e = new UCIException("UCI-0016", "El listener TCP (" + name + ") no posee Conexiones");
        if (this.client != null) {
            TCPUtil util = TCPUtil.getInstance();
            InputStream in = client.getInputStream();
            // Blocks on the client's input stream; how a message is framed comes from the
            // header-type, length and ascii parameters handed to TCPUtil.
            data = util.read(in, this.getParameters());
            setLastInputMessage(data.toString());
        } else
            throw e;
        return data;
    }

    public void run()

    {
        Socket s = null;
        try {
            String remoteHost;
            // Host configured to probe the service: its connections are accepted and closed, never kept.
            String dummy = null;
            try {
                // If the configuration value cannot be read, for example because accept throws,
                // the probe rule is simply switched off.
                dummy = this.accept();
            } catch (Exception e1) {
                dummy = null;
            }
            for (;;) {
                s = null;
                // shutdown does not null the field, so the loop normally ends through the accept
                // exception below instead.
                if (this.server == null)
                    break;
                try {
                    s = this.server.accept();
                    if (s == null)
                        continue;
                    remoteHost = s.getInetAddress().getHostAddress();
                    // A true result means the connection was rejected by the secure-IP rules;
                    // closing it and continuing keeps the loop accepting.
                    if (this.manageConnection(s, dummy)) {
                        try {
                            s.close();
                            s = null;
                        } catch (Exception e1) {
                            this.logger.warning(e1.getMessage());
                        }
                        continue;
                    } else if (this.client != null || (dummy != null && remoteHost.compareTo(dummy) == 0)) {
                        try {
                            s.close();
                        } catch (Exception e1) {
                            this.logger.warning(e1.getMessage());
                        }
                        continue;
                    }
                    this.client = s;
                } catch (Exception e) {
                    // An exception after shutdown has closed the server is expected and is not
                    // logged. Any exception in this block, including one from manageConnection or
                    // addMessage, ends the loop.
                    if (this.server != null && !this.server.isClosed())
                        logger.throwing(e);
                    break;
                }
                if (this.service && this.client != null) {
                    try {
                        this.addMessage("Conexión recibida de: " + client.getInetAddress().getHostAddress(),
                                DeviceEventTypes.CONNECT);
                        // Linger on with a zero timeout makes close abort the connection at once
                        // instead of draining unsent data.
                        this.client.setSoLinger(true, 0);
                        this.client.setKeepAlive(true);
                        this.out = this.client.getOutputStream();
                        // The previous Reader is told to stop before a new one is started, so that
                        // only one reader consumes client input.
                        if (this.reader != null)
                            this.reader.setRunning(false);
                        this.reader = new Reader(this);
                        this.reader.start();
                    } catch (Exception e) {
                        // a connection that fails here is dropped; the loop keeps accepting
                        this.logger.throwing(e);
                        try {
                            this.client.close();
                        } catch (Exception e1) {
                            this.logger.warning(e1.getMessage());
                        }
                        this.client = null;
                    }
                }

            }
        } catch (Exception e) {
            this.logger.throwing(e);
            try {
                this.addMessage(e.getMessage(), DeviceEventTypes.ERROR);
            } catch (Exception e1) {
                this.logger.throwing(e1);
            }
        }
    }

    public void sendMessage(Serializable pMessage, Properties pProperties) throws Exception

    {

        UCIException e = new UCIException("UCI-0016", "El listener TCP (" + name + ") no posee Conexiones");
        if (this.client != null) {
            TCPUtil util = TCPUtil.getInstance();
            // Not synchronized: unlike send, this write does not wait for a send call that is in
            // progress on the same stream.
            util.write(this.out, pMessage, this.getParameters());
            out.flush();
            setLastOutputMessage(pMessage.toString());
        } else
            throw e;
    }

    private boolean sending = false;

    public synchronized void send(Serializable pData) throws Exception {
        // Because the method is synchronized, the sending flag together with wait and notifyAll
        // serializes send calls; the finally block releases any waiters even if the write fails.
        while (this.sending)
            this.wait();
        try {
            this.sending = true;
            TCPUtil util = TCPUtil.getInstance();
            util.write(this.out, pData, this.getParameters());
            out.flush();
            setLastOutputMessage(pData.toString());
        } finally {
            this.sending = false;
            this.notifyAll();
        }
    }

    public void shutdown() throws Exception

    {
        try {
            if (!this.service)
                throw new UCIException("UCI-0013", "El listener TCP (" + name + ") ya está detenido");
            // Second guard: the service flag can still be true while the socket is closed, so both
            // conditions are checked.
            if (this.server.isClosed())
                throw new UCIException("UCI-0013", "El listener TCP (" + name + ") ya está detenido");
            try {
                if (this.client != null && !this.client.isClosed())
                    this.client.close();
            } catch (Exception e) {
                this.addMessage(e.getMessage(), DeviceEventTypes.ERROR);
                this.logger.throwing(e);
            }

            this.client = null;
            this.service = false;
            // Closing the server makes the blocked accept in run throw; because the socket is now
            // closed, the loop exits without logging.
            this.server.close();
            this.addMessage("El servicio TCPListener (" + name + ") se ha Detenido", DeviceEventTypes.FINISH);
        } catch (Exception e1) {
            throw new Exception(e1);
        }
    }

    public synchronized void startup() throws Exception

    {
        while (this.monitor)
            this.wait();
        try {
            this.monitor = true;
            // Fails right after construction, because service starts true; startup is meant to
            // follow shutdown.
            if (this.service)
                throw new UCIException("UCI-0014", "El listener TCP (" + name + ") ya está iniciado");
            this.server = new ServerSocket(this.getPort());
            this.service = true;
            // Runs this object's run loop on a fresh thread against the newly bound socket.
            new Thread(this).start();
            this.monitor = false;
            this.addMessage("El servicio TCPListener (" + name + ") se ha Iniciado", DeviceEventTypes.INIT);
            this.notify();
        } catch (Exception e1) {
            // On failure the flag is reset and a waiter is woken, so later startup calls are not
            // blocked forever; service keeps its previous value.
            this.monitor = false;
            this.notify();
            throw new Exception(e1);
        }
    }

    private int getPort()

    {
        // Throws NumberFormatException if port is missing or not numeric, which makes
        // setParameters and startup fail before binding.
        return Integer.parseInt(this.parameters.getProperty("port"));
    }

    private String accept() throws Exception

    {
        Parameters param = Parameters.getInstance();
        String data = param.getValue("tcp.listener.connect.accept");
        // The literal text null in any letter case turns the probe rule off.
        if (data.toLowerCase().compareTo("null") == 0)
            data = null;
        return data;
    }

    /**
     * Returns true when the incoming connection must not become the active client.
     */
    private boolean manageConnection(Socket pClient, String dummy) throws Exception

    {
        // When the secure flag is off, every connection passes this method, and only run's own
        // checks for an existing client and for the probe host remain.
        boolean secure = Parameters.getInstance().getBooleanValue("tcp.listener.ip.secure");

        if (!secure)
            return false;
        if (dummy != null && dummy.compareTo(pClient.getInetAddress().getHostAddress()) == 0)
            return true;
        // The wildcard value turns off IP matching, but only after the probe-host test above has
        // run.
        if (this.parameters.getProperty("ip-addr").compareTo("*.*.*.*") == 0)
            return false;
        if (this.client == null) {
            this.sHost = pClient.getInetAddress().getHostAddress();
            // Exact string match against the configured address: a connection from any other host
            // is logged as an error and rejected.
            if (this.sHost.compareTo(this.parameters.getProperty("ip-addr")) != 0) {
                this.addMessage("Intento de conexión " + this.sHost, DeviceEventTypes.ERROR);
                return true;
            } else
                return false;

        } else {
            // A second connection while a client is active is logged as an error and rejected even
            // if it comes from the configured host.
            this.addMessage("Intento de conexión " + pClient.getInetAddress().getHostAddress(), DeviceEventTypes.ERROR);
            return true;
        }
    }

    public String formatParameters(Map pParameters) throws Exception

    {
        String data = "S#LISTENER";
        String aux = (String) pParameters.get("ip-addr");
        // Example: ip-addr host, port 8080, header-type 3, length 0, ascii 10 and timeout 30 give
        // S#LISTENER#host#8080#XX-XX-XX-XX-XX#3#0#10#30, which is nine fields in the order
        // parseParametes reads.
        if (aux != null && aux.compareTo("") != 0)
            data += "#" + aux;
        else
            throw new UCIException("PARAM-0001", "IP: VALOR REQUERIDO");
        try {
            // Reparsing normalizes the value, so 0080 is written as 80, and a missing entry fails
            // with the PARAM-0001 message.
            aux = "" + Integer.parseInt((String) pParameters.get("port"));
        } catch (Exception e) {
            throw new UCIException("PARAM-0001", "PORT: SE ESPERABA UN NUMERO");
        }
        data += "#" + aux;
        // A fixed placeholder fills the fifth field, which parseParametes skips.
        aux = "XX-XX-XX-XX-XX";
        data += "#" + aux;

        try {
            aux = "" + Integer.parseInt((String) pParameters.get("header-type"));
        } catch (Exception e) {
            throw new UCIException("PARAM-0001", "HEADER: SE ESPERABA UN NUMERO");
        }
        // The accepted codes 0 to 6 match the domain values declared for header-type in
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
            throw new UCIException("PARAM-0001", "HEADER: CABECERA NO VALIDA");

        }

        try {
            aux = "" + Integer.parseInt((String) pParameters.get("length"));
        } catch (Exception e) {
            throw new UCIException("PARAM-0001", "LONGITUD: SE ESPERABA UN NUMERO");
        }
        data += "#" + aux;

        try {
            aux = "" + Integer.parseInt((String) pParameters.get("ascii"));
        } catch (Exception e) {
            throw new UCIException("PARAM-0001", "TOKEN: SE ESPERABA UN NUMERO");
        }

        // The separator token must fit in one byte, so 0 to 255; length and timeout have no range
        // check.
        if (Integer.parseInt(aux) > 255 || Integer.parseInt(aux) < 0)
            throw new UCIException("PARAM-0001", "TOKEN: ASCII NO VALIDO");
        data += "#" + aux;
        try {
            aux = "" + Integer.parseInt((String) pParameters.get("timeout"));
        } catch (Exception e) {
            throw new UCIException("PARAM-0001", "TIMEOUT: SE ESPERABA UN NUMERO");
        }

        data += "#" + aux;
        return data;
    }

    private Map<String, ParameterDetail> initParameters() throws Exception

    {
        // Builds a fresh map on each call, so values set by parseParametes never leak between
        // calls.
        Map<String, ParameterDetail> m = new HashMap<String, ParameterDetail>();
        ParameterDetail d = new ParameterDetail("ip-addr", "IP De Servicio", String.class, true);
        m.put(d.getName(), d);
        d = new ParameterDetail("port", "Puerto de Servicio", Integer.class, true);
        m.put(d.getName(), d);
        d = new ParameterDetail("header-type", "Tipo de header", Integer.class, true);
        d.addDomainValue("0", "CABECERA LONGITUD NETWORK");
        d.addDomainValue("1", "CABECERA LONGITUD MAS 2 NETWORK");
        d.addDomainValue("2", "LONGITUD FIJA");
        d.addDomainValue("3", "SEPARADO POR TOKEN");
        d.addDomainValue("4", "ANDINATEL");
        d.addDomainValue("5", "PACIFICCARD");
        d.addDomainValue("6", "JAVA OBJECT");
        m.put(d.getName(), d);

        d = new ParameterDetail("length", "Longitud del Mensaje", Integer.class, true);
        m.put(d.getName(), d);
        d = new ParameterDetail("ascii", "Ascii del Token Separador de mensaje", Integer.class, true);
        m.put(d.getName(), d);
        d = new ParameterDetail("timeout", "Timeout de lectura", Integer.class, true);
        m.put(d.getName(), d);
        return m;
    }

    public Map parseParametes(String pParameters) throws Exception

    {
        List<String> l;
        Map m = this.initParameters();
        if (pParameters != null && pParameters.compareTo("") != 0) {
            // StringTokenizer drops empty fields, so an empty value between two separators shifts
            // the later fields and makes the count check fail.
            StringTokenizer st = new StringTokenizer(pParameters, "#");
            l = new ArrayList<String>();
            String aux;
            while (st.hasMoreElements()) {
                aux = (String) st.nextElement();
                l.add(aux);
            }
            // Fields 0, 1 and 4 (type, name and placeholder) are ignored; fields 2, 3, 5, 6, 7 and
            // 8 fill ip-addr, port, header-type, length, ascii and timeout.
            if (l.size() != 9)
                throw new UCIException("PARAM-0000", "ERROR DE CONFIGURACION");
        } else
            return m;
        ParameterDetail d = (ParameterDetail) m.get("ip-addr");
        d.setValue(l.get(2));
        d = (ParameterDetail) m.get("port");
        d.setValue(l.get(3));
        d = (ParameterDetail) m.get("header-type");
        d.setValue(l.get(5));
        d = (ParameterDetail) m.get("length");
        d.setValue(l.get(6));
        d = (ParameterDetail) m.get("ascii");
        d.setValue(l.get(7));
        d = (ParameterDetail) m.get("timeout");
        d.setValue(l.get(8));
        return m;
    }

    public String getExtraData()

    {
        // Reports the remote host of the kept client, or an empty string when there is none.
        if (this.client != null) {
            return "Conexion Proveniente de " + client.getInetAddress().getHostAddress();
        }
        return "";
    }

}
