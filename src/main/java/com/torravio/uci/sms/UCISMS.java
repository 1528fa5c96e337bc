package com.torravio.uci.sms;

import com.torravio.common.properties.PropertiesHandler;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.UCIException;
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
 * ENCARGADO DE GESTIONAR TODOS LOS PRINCIPALES EVENTOS DEL 
 * TELEFONO CELULAR CONECTADO AL PUERTO USB 
 */
public class UCISMS extends Controlador 
{
	/**
	 * Estado del Telefono en la Conexion de Datos
	 */
	private boolean connected;
	/**
	 * Estado de Inicio de la Clase
	 */
	private boolean started;
	/**
	 * Inidica si el Objeto esta encendido
	 */
	private volatile boolean service;
	/**
	 * Objeto se Comunicacion con el telefono Celular
	 * en el hilo del servidor
	 */
	private ComunicationToCellPhone communicationObject;
	/**
	 * Parametro de la URL del puerto de donde será
	 * leido y escrito por parte del servidor
	 */
	private static final String PATH_PORT="PATH_PORT";
	/**
	 * Campo donde se almacena los telefonos celulares de donde
	 * vienen o van los mensajes SMS
	 */
	private static final String CELL_NUMBER="phone";
	/**
	 * Campo donde se almacenan los mensajes de Texto
	 */
	private static final String TEXT_MESSAGE="msg";
	
	/**
	 * Marca el server como desconectado del puerto usb
	 */
    public void disconnect() throws Exception
	{
		this.connected=false;
		this.addMessage("Se cierra la conexion de envio SMS ",DeviceEventTypes.DISCONNECT);		
	}

	public String formatParameters(Map<String,String> pParameters)
			throws Exception {
		return "";
	}

	public String getDescription() throws Exception {		
		return "Controlador de envío de mensajes SMS";
	}

	public String getStatus() throws Exception {
		return this.started==true?"UP":"DOWN";
	}

	public boolean isConnected() throws Exception 
	{
		return connected;
	}

	public boolean isStarted() throws Exception 
	{		
		return started;
	}
	/**
	 * Inicializa los parametros disponibles a ser llenados
	 * desde el server Principal
	 * @return Llaves
	 */
	private Map<String,ParameterDetail> initParameters() throws Exception
	{
		Map<String,ParameterDetail> m=new HashMap<String,ParameterDetail>();	
		ParameterDetail d= new ParameterDetail(PATH_PORT,"Puerto de Coneccion",String.class,true);
		m.put(d.getName(),d);
		return m;
	}

	public Map<String,ParameterDetail> parseParametes(String pParameters) throws Exception 
	{
		Map<String,ParameterDetail> m=initParameters();
		if (pParameters==null || pParameters.compareTo("")==0)
		{
			throw new UCIException("PARAM-001","FALTA DEFINIR PUERTO USB DE CONECCION");
		}
		ParameterDetail d=m.get(PATH_PORT);
		// The whole trimmed parameter string is taken as the port path.
		d.setValue(pParameters.trim());
		return m;
	}

	public Serializable receiveMessage() throws Exception {
		return (Serializable) this.communicationObject.getUnreadMessages();
	}

	public void sendMessage(Serializable pMessage, Properties pProperties)
			throws Exception {
		if (pMessage!=null)
		{
			// The message must be a map with "phone" and "msg" keys. A value of another type fails
			// here, outside the try.
			final Map<String,String> m=(Map<String,String>) pMessage;
			try
            {
	            this.communicationObject.sendMessage(m.get(CELL_NUMBER),m.get(TEXT_MESSAGE));
            }
			catch(Throwable e)
			{
				UCILogger.getInstance().throwing(e);
				throw e;
			}
			this.setLastInputMessage(m.toString());
		}
	}

	public void run()
	{
		try
        {    
			final PropertiesHandler ph=new PropertiesHandler("javax.comm");
			final int time=ph.getIntValue("timeToWaitForNewMessages");
			// Polling stops when shutdown clears service. An error in one poll is logged and the
			// next poll goes on.
			while (service)
			{
				try
				{
					// The wait between polls is in milliseconds, read from timeToWaitForNewMessages in
					// the javax.comm properties.
					Thread.sleep(time);
					UCILogger.getInstance().info("Inicia Verificacion de Mensajes SMS Recibidos");
					final List<String[]> messages=(List<String[]>)this.receiveMessage();				
					if (messages.size()==0)
					{
						UCILogger.getInstance().info("No se recibio ningun Mensaje");
					}				
					for (final String []s:messages)
					{
						// Each message is deleted from the phone before it is processed, so it is not
						// fetched again even if processing fails.
						communicationObject.deleteReadMessage(s[0]);
						UCILogger.getInstance().info("Mensaje SMS "+s[0]+" Eliminado del Dispositivo");					
						final ConnectionProcesor cp=new ConnectionProcesor(s,this);
						// Runs on this thread, so messages are handled one at a time before the next
						// poll.
						cp.run();
					}
				}
				catch(Exception e)
				{
					UCILogger.getInstance().throwing(e);
				}
			}
        }
		catch(Exception e)
		{
			UCILogger.getInstance().throwing(e);
		}
	}

	public void setParameters(String pParameters) throws Exception 
	{		
		this.addMessage("Iniciada la Tarea",DeviceEventTypes.INIT);		
		final Map<String,ParameterDetail> param=this.parseParametes(pParameters);		
		try
        {
            this.communicationObject=new ComunicationToCellPhone(param.get(PATH_PORT).getValue());
            this.communicationObject.openConnection();
            // service becomes true only if the port opened. Otherwise the thread still starts, but
            // run exits at once.
            this.service=true;            
        }
		catch(Exception e)
		{
			UCILogger.getInstance().throwing(e);
		}
		start();
	}

	public void shutdown() throws Exception 
	{
		disconnect();
		this.started=false;
		this.communicationObject.closeConnection();
		service=false;
		this.addMessage("Se detiene el dispositivo de envio de mensajes SMS ",DeviceEventTypes.FINISH);		
	}

	public void startup() throws Exception 
	{
		this.started=true;
		this.connected=true;		
		this.addMessage("Se establece la conexion con el dispositivo SMS ",DeviceEventTypes.CONNECT);
	}		
	
	public String getExtraData() {
		return "";
	}
}
