/*
 * Passes a Detail request through FitLegacyMapper and replies with the Detail the mapper returns,
 * tagged as a response with the server, channel and device inherited from ProcessMessage. For a
 * payload that is not a Detail, getIdentifier gives null, and process returns false without
 * setting a reply.
 */
package com.torravio.uci.core;

import com.torravio.dto.management.Detail;
import com.torravio.interfaces.mapping.FitLegacyMapper;
import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.ObjectMessage;

public class UCILEG extends ProcessMessage {

    @Override
    public String getIdentifier() throws Exception {
	if (!(msgData instanceof Detail)) {
	    return null;
	}
	return ((Detail) msgData).getMessageId();
    }

    @Override
    public Message getMessage() throws Exception {
	return null;
    }

    @Override
    public boolean process(ObjectMessage pResponse, Properties pProperties) throws Exception {
	if (!(msgData instanceof Detail)) {
	    return false;
	}
	Detail detail = (Detail) msgData;
	FitLegacyMapper uciLegacy = new FitLegacyMapper();
	// The mapper's returned Detail, not the input, is what prepareResponse sends back.
	detail = uciLegacy.process(detail);
	prepareResponse(pResponse, detail);
	return true;
    }

    private void prepareResponse(ObjectMessage pResponse, Serializable pData) throws Exception {
	pResponse.setObject(pData);
	// Echoes the source routing so the reply goes back to the requester.
	pResponse.setStringProperty("SERVER", this.srcServer);
	pResponse.setStringProperty("CHANNEL", this.srcChannel);
	pResponse.setStringProperty("DISPOSITIVO", this.srcDevice);
	pResponse.setStringProperty("MESSAGE_TYPE", SendType.RESPONSE.getCode());
    }

    @Override
    public Message serializableToMessage(Serializable pResponse, String pChannel, String pDevice, Serializable pRequest) throws Exception {
	return null;
    }

    @Override
    public String getMessageType(Serializable pMessage) throws Exception {
	return null;
    }

}
