/*
 * Converts a SWIFT request into a Detail, sends it through a DetailSender and converts the reply
 * back to SWIFT for the JMS response. The Serializable overload of serializableToMessage stores
 * the request in msgData, and process later reads it through getDetail. The reverse mapping in
 * detailToSwift runs on the Detail returned by the sender.
 */
package com.torravio.uci.core;

import com.torravio.dto.management.Detail;
import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.DetailSender;
import com.torravio.uci.core.transform.mapping.Mapper;
import com.torravio.uci.core.transform.parser.DetailParser;
import com.torravio.uci.core.transform.parser.ParseMessage;
import com.torravio.uci.core.transform.parser.Parser;
import com.torravio.uci.server.sender.SendType;
import com.torravio.uci.swift.FITSwiftParser;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.ObjectMessage;

public class UCISWI extends ProcessMessage implements ParseMessage {

	/**
	 * Parses the Detail first, then maps it into a fresh SWIFT parser whose serialized form
	 * becomes the response body.
	 */
	private Serializable detailToSwift(Detail pDetail) throws Exception {
		DetailParser dp = new DetailParser();
		FITSwiftParser sp = new FITSwiftParser();

		dp.parse(pDetail);
		Mapper map = new Mapper(dp, sp);

		return map.getDestiny().serialize();
	}
	
	/**
	 * Mirror of detailToSwift: parses msgData as SWIFT and maps it into a DetailParser. The cast
	 * holds only if that parser serializes to a Detail.
	 */
	private Detail getDetail() throws Exception{
		DetailParser dp = new DetailParser();
		FITSwiftParser sp = new FITSwiftParser();
		sp.parse(msgData);
		
		Mapper map = new Mapper(sp,dp);
		
		return (Detail) map.getDestiny().serialize();		
	}

	public String getIdentifier() throws Exception {
		return null;
	}

	public Message getMessage() throws Exception {
		return null;
	}

	public String getMessageType(Serializable pMessage) throws Exception {
		return null;
	}

	public boolean process(ObjectMessage pResponse, Properties pProperties) throws Exception {
		 
		 Parameters param = Parameters.getInstance();
         DetailSender ds = new DetailSender(param.getStringValue("torravio.channel"),
                         param.getStringValue("torravio.device"));
         Detail detail=getDetail();
         // The sender is built with the configured torravio channel, so the SWIFT origin travels in
         // this field.
         detail.findFieldByNameCreate("_REAL_CHANNEL").setValue("SWIFT");
         detail = ds.send (detail);
         
		 pResponse.setObject(detailToSwift(detail));
		 pResponse.setStringProperty("SERVER", srcServer);
		 pResponse.setStringProperty("CHANNEL", srcChannel);
		 // The device comes from the swift.device setting, while server and channel echo the
		 // request's source.
		 pResponse.setStringProperty("DISPOSITIVO",
				 Parameters.getInstance().getValue("swift.device"));
		 pResponse.setStringProperty("MESSAGE_TYPE", SendType.RESPONSE.getCode());
		
		 return true;
	}

	public Message serializableToMessage(Parser pResponse, String pChannel, String pDevice, Parser pRequest)
			throws Exception {
		return null;
	}

	public Message serializableToMessage(Serializable pResponse, String pChannel, String pDevice, Serializable pRequest)
			throws Exception {
		// Keeps only the request, because process builds the reply later; nothing is returned
		// here.
		msgData = pRequest;
		return null;
	}
}
