package com.torravio.uci.core;

import com.torravio.dto.management.Detail;
import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.DetailSender;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.ObjectMessage;

/**
 * Parses the request String into a Detail, sends it to the core through DetailSender and answers
 * with the returned Detail as XML.
 */
public class UCISIF extends ProcessMessage 
{
	
	private String msgIDMQ=null;
	    
	public String getMsgIDMQ() 
	{
		return msgIDMQ;
	}

	public void setMsgIDMQ(String pmsgIDMQ) 
	{
		msgIDMQ= pmsgIDMQ;
	}
	
	/**
	 * Only an exception yields an identifier ("ERR"). Any other data gives null.
	 */
	public String getIdentifier() throws Exception 
	{
		if (msgData instanceof Throwable) 
		{
			return "ERR";
		} else 
		{
			return null;
		}
	}

	public String getMessageType(Serializable pMessage) throws Exception 
	{
		return null;
	}

	/**
	 * Metodo de procesamiento de mensaje
	 * por parametro recibe el objeto de respuesta y las propiedades
	 * Envia el mensaje a traves de DetailSender y asigna la respuesta en formato XML
	 */
	public boolean process(ObjectMessage pResponse, Properties pProperties) throws Exception 
	{
		// The data must be a String. Any other type throws ClassCastException here, outside the
		// try blocks, so it reaches the caller.
		String MessageStr= (String)this.msgData;
		try {
			setMsgIDMQ("");
		}
		catch(Exception ex) {
			UCILogger.getInstance().throwing(ex); 
		}
		
		// Failures are only logged, and true is still returned. A failed parse or send therefore
		// leaves pResponse without object or properties.
		try {
			executeProcessMessage(pResponse, MessageStr);
		}
		catch(Exception ex) {
			UCILogger.getInstance().throwing(ex);	 
		}
		return true;
	}
	
	/**
	 * Metodo que asigna los datos de respuesta
	 * @param pResponse
	 * @param pData
	 * @throws Exception
	 */
	private void prepareResponse(ObjectMessage pResponse, Serializable pData) throws Exception {
		pResponse.setObject(pData);
		// Carries the value set in process(), which is always an empty string.
		pResponse.setStringProperty("correlation",getMsgIDMQ());
		pResponse.setStringProperty("SERVER", this.srcServer);
		pResponse.setStringProperty("CHANNEL", this.srcChannel);
		// The device is always "SIFOUT", not the source device used by the other processors.
		pResponse.setStringProperty("DISPOSITIVO", "SIFOUT");
		pResponse.setStringProperty("MESSAGE_TYPE", SendType.RESPONSE.getCode());
	}


	public Message getMessage() throws Exception 
	{
		return null;
	}
	
	/**
	 * Metodo que asigna los datos del requerimiento al mensaje
	 * @param pResponse
	 * @param pChannel
	 * @param pDevice
	 * @param pRequest
	 * @throws Exception
	 */
	public Message serializableToMessage(Serializable pResponse, String pChannel, String pDevice, Serializable pRequest) throws Exception {
		this.msgData = pRequest;
		return null;
	}
	
	/**
	 * Metodo que convierte el mensaje recibido en un objeto Detail, lo envia a traves de 
	 * DetailSender y asigna la respuesta en formato XML
	 * @param pResponse
	 * @param pMessage
	 * @throws Exception
	 */
	public void executeProcessMessage(ObjectMessage pResponse,String pMessage) throws Exception {
		try {
			Detail detailPlusIn=null;
			Detail detailPlusOut = null;
			Serializable  PlainOut=null;
			
			
			Parameters param = Parameters.getInstance();
			DetailSender ds = new DetailSender(param.getStringValue("torravio.channel"),param.getStringValue("torravio.device"));
			
			
			detailPlusIn = new Detail();
			detailPlusIn = Detail.valueOf(pMessage);
			
				
			detailPlusOut = ds.send(detailPlusIn);
				
				
			PlainOut = detailPlusOut.toXml();
				
			// Runs only after a successful send, so any earlier exception leaves pResponse
			// untouched.
			prepareResponse(pResponse, PlainOut);
							
		}
		catch(Exception ex) {
			UCILogger.getInstance().throwing(ex);	 
		}
		
	}

}
