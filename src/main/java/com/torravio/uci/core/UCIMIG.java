/*
 * Reads a Map payload and maps it into a Detail. A MapParser described by the map's _STRUCTURE
 * entry is the source and a DetailParser the destination. process tags the Detail with the MIG
 * channel, writes it twice to the MIG channel log, and returns false without setting a reply. The
 * Serializable overload of serializableToMessage stores the request as msgData for getDetail.
 */
package com.torravio.uci.core;

import com.torravio.dto.management.Detail;
import com.torravio.uci.client.ChannelLogger;
import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.core.transform.mapping.Mapper;
import com.torravio.uci.core.transform.parser.DetailParser;
import com.torravio.uci.core.transform.parser.MapParser;
import com.torravio.uci.core.transform.parser.ParseMessage;
import com.torravio.uci.core.transform.parser.Parser;

import java.io.Serializable;
import java.util.Map;
import java.util.Properties;

import javax.jms.ObjectMessage;

public class UCIMIG extends ProcessMessage implements ParseMessage
        {

    private Detail getDetail() throws Exception {
	@SuppressWarnings("unchecked")
	Map<Object, Object> map = (Map<Object, Object>) this.msgData;
	DetailParser dp = new DetailParser();
	// The _STRUCTURE value chooses the structure that MapParser uses to read the map.
	MapParser mp = new MapParser((String) map.get("_STRUCTURE"));
	mp.parse(this.msgData);
	Mapper mapper = new Mapper(mp, dp);
	// Serializing the mapper's destination, the DetailParser, yields the Detail.
	return (Detail) mapper.getDestiny().serialize();
    }

    @Override
    public String getIdentifier() throws Exception {
	return null;
    }

    @Override
    public Message getMessage() throws Exception {
	return null;
    }

    @Override
    public String getMessageType(Serializable pMessage) throws Exception {
	return null;
    }

    @Override
    public boolean process(ObjectMessage pResponse, Properties pProperties) throws Exception {
	Detail detail = getDetail();
	detail.findFieldByNameCreate("_REAL_CHANNEL").setValue("MIG");
	// Both lines log the same XML, with ">" and "<" prefixes.
	ChannelLogger.getInstance("MIG").addMessage(">" + detail.toErrorXml(), false);
	ChannelLogger.getInstance("MIG").addMessage("<" + detail.toErrorXml(), false);
	return false;
    }

    @Override
    public Message serializableToMessage(Parser pResponse, String pChannel, String pDevice, Parser pRequest) throws Exception {
	return null;
    }

    @Override
    public Message serializableToMessage(Serializable pResponse, String pChannel, String pDevice, Serializable pRequest) throws Exception {
	this.msgData = pRequest;
	return null;
    }

}
