package com.torravio.uci.server.fit;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.management.Detail;
import com.torravio.facade.ejb.FitFacade;
import com.torravio.facade.ejb.FitFacadeHome;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.fit.TorravioSender;
import com.torravio.uci.server.ConnectionProcesor;
import com.torravio.uci.server.Controlador;
import com.torravio.uci.server.manager.DataAccess;
import com.torravio.uci.server.manager.DeviceEventTypes;
import com.torravio.uci.server.manager.ParameterDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Controlador que permite la conexion a una central TORRAVIO. Hace uso de la capa facade para procesar las transacciones en la central
 *
 */
public class UCITorravioLocal extends Controlador {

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
    private FitFacadeHome facadeHome = null;

    /**
     * Indicador de conexion activa
     */
    private boolean connected = false;

    /**
     * Referencia al contexto inicial JNDI
     */
    private Context ctx = null;

    /* (non-Javadoc)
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

    /* (non-Javadoc)
     * @see com.torravio.uci.server.Controlador#formatParameters(java.util.Map)
     */
    @Override
    public String formatParameters(Map<String, String> pParameters) throws Exception {
        String data = "";
        // The stored form is just the JNDI name, with no "#" prefix, matching the single token
        // parseParametes expects.
        String aux = pParameters.get(EJB_JNDI);
        if (aux == null) {
            throw new UCIException("PARAM-0012", "JNDI DEL EJB");
        }
        data += aux;

        return data;
    }

    /* (non-Javadoc)
     * @see com.torravio.uci.server.Controlador#getDescription()
     */
    @Override
    public String getDescription() throws Exception {
        return "Controlador de Acceso a TORRAVIO";
    }

    /**
     * Retorna informacion adicional para mostrar en la consola
     * 
     * @return Cadena con el numero de mensajes en vuelo
     */
    public String getExtraData(){
        // The count map comes from TorravioSender, so it is read while holding the map's own
        // monitor. A missing entry is shown as 0.
        Map<String, Integer> m = TorravioSender.getTCount();
        Integer inFlight=null;
        synchronized(m){
            inFlight =  m.get(name);
        }
        if(inFlight==null)
            inFlight=0;
        return "Mensajes en vuelo "+inFlight;
    }
    /**
     * Obtiene el contexto inicial JNDI local
     * 
     * @return Contexto inicial
     * @throws Exception Por error de conexion
     */
    private Context getInitialContext() throws Exception {
        
        // No environment is passed, so the default JNDI environment is used. No URL, user or
        // password is configured for this controller.
        return new InitialContext();
    }

    /* (non-Javadoc)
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

        ParameterDetail d = new ParameterDetail(EJB_JNDI, "JNDI del EJB de conexion a FIT", String.class, true);
        m.put(d.getName(), d);

        return m;
    }

    /* (non-Javadoc)
     * @see com.torravio.uci.server.Controlador#isConnected()
     */
    @Override
    public boolean isConnected() throws Exception {
        return connected;
    }

    /* (non-Javadoc)
     * @see com.torravio.uci.server.Controlador#isStarted()
     */
    @Override
    public boolean isStarted() throws Exception {
        return (facadeHome != null);
    }

    /* (non-Javadoc)
     * @see com.torravio.uci.server.Controlador#parseParametes(java.lang.String)
     */
    @Override
    public Map<String, ParameterDetail> parseParametes(String pParameters) throws Exception {
        // Every call returns a fresh map with the single JNDI key. A null or empty string leaves
        // its value unset.
        Map<String, ParameterDetail> m = initParameters();

        if ((pParameters == null) || (pParameters.compareTo("") == 0)) {
            return m;
        }

        StringTokenizer st = new StringTokenizer(pParameters, "#");
        List<String> l = new ArrayList<String>();
        while (st.hasMoreElements()) {
            l.add((String) st.nextElement());
        }

        // A JNDI name containing "#" splits into several tokens and is rejected here.
        if (l.size() != 1) {
            throw new UCIException("TRAN-0000", "ERROR DE CONFIGURACION");
        }

        ParameterDetail d = m.get(EJB_JNDI);
        d.setValue(l.get(0));

        return m;
    }

    /* (non-Javadoc)
     * @see com.torravio.uci.server.Controlador#receiveMessage()
     */
    @Override
    public Serializable receiveMessage() throws Exception {
        throw new UCIException("8171", "El controlador no permite la recepci\ufffdn de Mensajes");
    }

    /* (non-Javadoc)
     * @see com.torravio.uci.server.Controlador#sendMessage(java.io.Serializable, java.util.Properties)
     */
    @Override
    public void sendMessage(Serializable pMessage, Properties pProperties) throws Exception {
        // The response starts as the request itself. On failure, the error is written into the
        // request object, and that object is passed on.
        Detail response = (Detail) pMessage;
        try {
            // A new facade is created from the home for every message.
            FitFacade facade = facadeHome.create();
            this.setLastOutputMessage(pMessage.toString());
            response = facade.process((Detail) pMessage);
            // This is set only on success. After a failure, the last input message keeps its
            // previous value.
            this.setLastInputMessage(response.toString());
        } catch (Throwable e) {
            Detail detail = (Detail) pMessage;
            DataAccess.initSession();
            // The error text uses the message's language, defaulting to "es" when the message or
            // its language is null.
            ExceptionHandler eh = new ExceptionHandler(e, (detail != null && detail.getLanguage() != null) ? detail.getLanguage()
                    : "es");
            response.setResponse(eh.manage());
        }
        
        // run() is invoked directly rather than on a new thread, so the response is handled before
        // sendMessage returns.
        ConnectionProcesor cp = new ConnectionProcesor(response, this);
        cp.run();
    }

    /* (non-Javadoc)
     * @see com.torravio.uci.server.Controlador#setParameters(java.lang.String)
     */
    @Override
    public void setParameters(String pParameters) throws Exception {
        this.parameters = parseParametes(pParameters);
    }

    /* (non-Javadoc)
     * @see com.torravio.uci.server.Controlador#shutdown()
     */
    @Override
    public void shutdown() throws Exception {
        this.disconnect();

    }

    /* (non-Javadoc)
     * @see com.torravio.uci.server.Controlador#startup()
     */
    @Override
    public void startup() throws Exception {
        ctx = getInitialContext();
        // If create or createSessionFactory then throws, the home stays assigned. isStarted then
        // reports true while isConnected stays false.
        facadeHome = (FitFacadeHome) PortableRemoteObject.narrow(ctx.lookup(parameters.get(EJB_JNDI).getValue()), FitFacadeHome.class);
        // A facade is created here once, only to call createSessionFactory. Each message creates
        // its own facade.
        FitFacade f = facadeHome.create();
        f.createSessionFactory();
        this.connected = true;
        addMessage("Se establece la conexion con el EJB " + parameters.get(EJB_JNDI).getValue(), DeviceEventTypes.CONNECT);
    }
}
