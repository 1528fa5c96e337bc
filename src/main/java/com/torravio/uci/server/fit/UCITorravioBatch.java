package com.torravio.uci.server.fit;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.management.Detail;
import com.torravio.facade.ejb.BatchFacade;
import com.torravio.facade.ejb.BatchFacadeHome;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.fit.TorravioSender;
import com.torravio.uci.server.ConnectionProcesor;
import com.torravio.uci.server.Controlador;
import com.torravio.uci.server.manager.DataAccess;
import com.torravio.uci.server.manager.DeviceEventTypes;
import com.torravio.uci.server.manager.ParameterDetail;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Controlador que permite la conexion a una central TORRAVIO. Hace uso de la capa facade para procesar las transacciones en la
 * central
 *
 */
public class UCITorravioBatch extends Controlador {

    /**
     * Parametro de entrada para configurar la URL del EJB en la conexion RMI
     */
    private static final String URL = "url";

    /**
     * Parametro de entrada para configurar el USUARIO del EJB en la conexion RMI
     */
    private static final String USER = "user";

    /**
     * Parametro de entrada para configurar el PASSWORD del EJB en la conexion RMI
     */
    private static final String PASSWORD = "password";

    /**
     * Parametro de entrada para configurar el INITIAL CONTEXT en la conexion RMI
     */
    private static final String RMI_INITIAL_CONTEXT = "rmiIC";

    /**
     * Parametro de entrada para configurar el JNDI del EJB que permite la comunicacion con TORRAVIO
     */
    private static final String EJB_JNDI = "ejb_jndi";

    /**
     * Parametros de este controlador
     */
    private Map<String, ParameterDetail> parameters;

    /**
     * Referencia al HOME del EJB para procesar transacciones
     */
    private BatchFacadeHome facadeHome = null;

    /**
     * Indicador de conexion activa
     */
    private boolean connected = false;

    /**
     * Referencia al contexto inicial JNDI
     */
    private Context ctx = null;

    /*
     * (non-Javadoc)
     * @see com.torravio.uci.server.Controlador#disconnect()
     */
    @Override
    public void disconnect() throws Exception {
        // Closes the JNDI context before dropping the home. After this, getStatus reports DOWN and
        // isStarted and isConnected return false.
        ctx.close();
        facadeHome = null;
        connected = false;
        addMessage("Se cierra la conexion con el EJB " + parameters.get(EJB_JNDI).getValue(), DeviceEventTypes.DISCONNECT);
    }

    /*
     * (non-Javadoc)
     * @see com.torravio.uci.server.Controlador#formatParameters(java.util.Map)
     */
    @Override
    public String formatParameters(Map<String, String> pParameters) throws Exception {
        // Builds the stored form that parseParametes splits on "#". Each value is prefixed with
        // "#" in the fixed order URL, user, password, initial context, JNDI. For example, values
        // u, a, p, f, j give "#u#a#p#f#j".
        String data = "";
        String aux = pParameters.get(URL);
        // Only the URL is rejected when empty. The other four values are rejected only when
        // absent.
        if ((aux == null) || (aux.compareTo("") == 0)) {
            throw new UCIException("PARAM-0012", "URL: VALOR REQUERIDO");
        }
        data += "#" + aux;

        aux = pParameters.get(USER);
        if (aux == null) {
            throw new UCIException("PARAM-0012", "USER: VALOR REQUERIDO");
        }
        data += "#" + aux;

        aux = pParameters.get(PASSWORD);
        if (aux == null) {
            throw new UCIException("PARAM-0012", "PASSWORD: VALOR REQUERIDO");
        }
        data += "#" + aux;

        aux = pParameters.get(RMI_INITIAL_CONTEXT);
        if (aux == null) {
            throw new UCIException("PARAM-0012", "INITIAL CONTEXT: VALOR REQUERIDO");
        }
        data += "#" + aux;

        aux = pParameters.get(EJB_JNDI);
        if (aux == null) {
            throw new UCIException("PARAM-0012", "JNDI DEL EJB");
        }
        data += "#" + aux;

        return data;
    }

    /*
     * (non-Javadoc)
     * @see com.torravio.uci.server.Controlador#getDescription()
     */
    @Override
    public String getDescription() throws Exception {
        return "Controlador de Acceso a TORRAVIO para procesos BATCH";
    }

    /**
     * Retorna informacion adicional para mostrar en la consola
     * 
     * @return Cadena con el numero de mensajes en vuelo
     */
    @Override
    public String getExtraData() {
        // The count map comes from TorravioSender, so it is read while holding the map's own
        // monitor. A missing entry is shown as 0.
        Map<String, Integer> m = TorravioSender.getTCount();
        Integer inFlight = null;
        synchronized (m) {
            inFlight = m.get(name);
        }
        if (inFlight == null)
            inFlight = 0;
        return "Mensajes en vuelo " + inFlight;
    }

    /**
     * Obtiene el contexto inicial de conexion al RMI
     * 
     * @return Contexto inicial
     * @throws Exception Por error de conexion
     */
    private Context getInitialContext() throws Exception {
        // setParameters must have run first, because all the connection parameters feed this JNDI
        // environment.
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, parameters.get(RMI_INITIAL_CONTEXT).getValue());
        env.put(Context.SECURITY_PRINCIPAL, parameters.get(USER).getValue());
        env.put(Context.SECURITY_CREDENTIALS, parameters.get(PASSWORD).getValue());
        env.put(Context.PROVIDER_URL, parameters.get(URL).getValue());
        env.put("dedicated.rmicontext", "true");
        return new InitialContext(env);
    }

    /*
     * (non-Javadoc)
     * @see com.torravio.uci.server.Controlador#getStatus()
     */
    @Override
    public String getStatus() throws Exception {
        // Status follows the EJB home only. It is UP from a successful lookup in startup until
        // disconnect clears the home.
        return (facadeHome == null) ? "DOWN" : "UP";
    }

    /**
     * Inicializa el mapa de parametros de este controlador
     * 
     * @return Parametros de este controlador
     */
    private Map<String, ParameterDetail> initParameters() throws Exception {
        Map<String, ParameterDetail> m = new HashMap<String, ParameterDetail>();
        ParameterDetail d = new ParameterDetail(URL, "URL de Conexi\ufffdn", String.class, true);
        m.put(d.getName(), d);

        d = new ParameterDetail(USER, "Usuario", String.class, true);
        m.put(d.getName(), d);

        d = new ParameterDetail(PASSWORD, "Password", String.class, true);
        m.put(d.getName(), d);

        d = new ParameterDetail(RMI_INITIAL_CONTEXT, "RMI Initial Context", String.class, true);
        m.put(d.getName(), d);

        d = new ParameterDetail(EJB_JNDI, "JNDI del EJB de conexion a FIT", String.class, true);
        m.put(d.getName(), d);

        return m;
    }

    /*
     * (non-Javadoc)
     * @see com.torravio.uci.server.Controlador#isConnected()
     */
    @Override
    public boolean isConnected() throws Exception {
        return connected;
    }

    /*
     * (non-Javadoc)
     * @see com.torravio.uci.server.Controlador#isStarted()
     */
    @Override
    public boolean isStarted() throws Exception {
        return (facadeHome != null);
    }

    /*
     * (non-Javadoc)
     * @see com.torravio.uci.server.Controlador#parseParametes(java.lang.String)
     */
    @Override
    public Map<String, ParameterDetail> parseParametes(String pParameters) throws Exception {
        // Every call returns a fresh map holding all five keys. A null or empty string leaves
        // their values unset.
        Map<String, ParameterDetail> m = initParameters();

        if ((pParameters == null) || (pParameters.compareTo("") == 0)) {
            return m;
        }
        // The leading "#" written by formatParameters yields no empty first value, and an empty
        // value is kept. "#u#a#p#f#j" gives u, a, p, f, j; "#u###f#j" gives u, "", "", f, j.
        List<String> l = this.parseString(pParameters);

        // Exactly five values are required, read by position in the order formatParameters writes
        // them.
        if (l.size() != 5) {
            throw new UCIException("TRAN-0000", "ERROR DE CONFIGURACION");
        }

        ParameterDetail d = m.get(URL);
        d.setValue(l.get(0));

        d = m.get(USER);
        d.setValue(l.get(1));

        d = m.get(PASSWORD);
        d.setValue(l.get(2));

        d = m.get(RMI_INITIAL_CONTEXT);
        d.setValue(l.get(3));

        d = m.get(EJB_JNDI);
        d.setValue(l.get(4));

        return m;
    }

    /*
     * (non-Javadoc)
     * @see com.torravio.uci.server.Controlador#receiveMessage()
     */
    @Override
    public Serializable receiveMessage() throws Exception {
        // This controller only sends. Any attempt to receive fails.
        throw new UCIException("8171", "El controlador no permite la recepci\ufffdn de Mensajes");
    }

    /*
     * (non-Javadoc)
     * @see com.torravio.uci.server.Controlador#sendMessage(java.io.Serializable, java.util.Properties)
     */
    @Override
    public void sendMessage(Serializable pMessage, Properties pProperties) throws Exception {
        
        // The response starts as the request, so after a failure ConnectionProcesor receives the
        // request with the error as its response.
        Serializable response = pMessage;
        try {
            // A new batch facade is created from the home for every message.
            BatchFacade facade = facadeHome.create();
            this.setLastOutputMessage(pMessage.toString());
            // The batch facade takes and returns the message as a plain object, with no cast to
            // Detail.
            response = (Serializable) facade.process(pMessage);
            // This is set only on success. After a failure, the last input message keeps its
            // previous value.
            this.setLastInputMessage(response.toString());
        } catch (Exception e) {
            // Only Exception is caught. An Error propagates to the caller, and ConnectionProcesor
            // is not run.
            Detail detail = (Detail) pMessage;
            DataAccess.initSession();
            // The error text uses the message's language, defaulting to "es" when the message or
            // its language is null.
            ExceptionHandler eh = new ExceptionHandler(e, (detail != null && detail.getLanguage() != null) ? detail.getLanguage()
                    : "es");
            detail.setResponse(eh.manage());
        }
        // run() is invoked directly rather than on a new thread, so the response is handled before
        // sendMessage returns.
        ConnectionProcesor cp = new ConnectionProcesor(response, this);
        cp.run();
    }

    /*
     * (non-Javadoc)
     * @see com.torravio.uci.server.Controlador#setParameters(java.lang.String)
     */
    @Override
    public void setParameters(String pParameters) throws Exception {
        this.parameters = parseParametes(pParameters);
    }

    /*
     * (non-Javadoc)
     * @see com.torravio.uci.server.Controlador#shutdown()
     */
    @Override
    public void shutdown() throws Exception {
        this.disconnect();

    }

    /*
     * (non-Javadoc)
     * @see com.torravio.uci.server.Controlador#startup()
     */
    @Override
    public void startup() throws Exception {
        // Unlike the online controller, no facade is created and no session factory is set up
        // here. connected is set right after the lookup.
        ctx = getInitialContext();
        facadeHome = (BatchFacadeHome) PortableRemoteObject.narrow(ctx.lookup(parameters.get(EJB_JNDI).getValue()),
                BatchFacadeHome.class);
        this.connected = true;
        addMessage("Se establece la conexion con el EJB " + parameters.get(EJB_JNDI).getValue(), DeviceEventTypes.CONNECT);
    }
}
