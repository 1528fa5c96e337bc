/*
 * Handles a request string by trying to parse it as a Detail: a parsed Detail goes to a FitClient
 * configured from the "fitclient" properties and its reply is returned as XML, while anything else
 * is passed unchanged to UCIClient. Any Throwable along either path is turned into an error Detail
 * serialized as XML.
 */
package com.torravio.uci.ws;

import com.torravio.client.FitClient;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.uci.client.UCIClient;
import com.torravio.uci.client.UCILogger;

import org.apache.commons.configuration.Configuration;

public class UCIWSBean {
	
	public String processXML(String param) {
		UCILogger.getInstance().debug("Detail recibido por webservice UCIWS: "+param);
		Detail detail=null;
		try {
			// Input that is not a Detail is forwarded as-is through the UCI client
			try {detail = Detail.valueOf(param);} catch(Exception ignored){}
			if(detail!=null){
				Configuration commProperties=PropertiesHandler.getConfig("fitclient");
				// A new client is built from the configuration on every call.
				FitClient fc=new FitClient(commProperties.getString("fitclient.host"),commProperties.getInt("fitclient.port"),commProperties.getInt("fitclient.timeout"),commProperties.getString("fitclient.registerXML"));
				return fc.sendSerializable(detail).toXml();	
			} else{
				// The cast assumes the reply is a String; otherwise the ClassCastException is
				// caught below and returned as error XML.
				return (String)UCIClient.sendSerializable(param);
			}
		} catch (Throwable e) {
			detail = new Detail();
			ExceptionHandler eh=new ExceptionHandler(e,"es");
	  		detail.setResponse(eh.manage());
	  		String errorDetail="";
	  		// If serializing the error itself fails, a fixed error string is returned instead.
	  		try{
	  			errorDetail=detail.toErrorXml();
	  		} catch(Exception ex){
	  			errorDetail="<ERROR>: ERROR AL PROCESAR EL DETAIL DE RESPUESTA CON ERROR";
	  		}
	  		return errorDetail;
		}
	}
	
}
