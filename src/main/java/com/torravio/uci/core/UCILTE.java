/*
 * Handles Detail payloads by type: accepted types go through TorravioSender, and the returned
 * Detail becomes the reply. In every case the reply carries the source server, channel and device
 * and is marked as a response, and process returns true.
 */
package com.torravio.uci.core;

import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.core.fit.TorravioSender;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.ObjectMessage;

/**
 * Forwards only LOTETRN or BATCHTRN requests through TorravioSender. Every other type is answered
 * with UCIERR.
 */
public class UCILTE extends ProcessMessage
        {

    @Override
    public String getIdentifier() throws Exception {
	// The payload is cast without a check, so a payload that is not a Detail throws
	// ClassCastException.
	Detail detail = (Detail) this.msgData;
	return detail.getMessageid();
    }

    @Override
    public String getMessageType(Serializable pMessage) throws Exception {
	return null;
    }

    @Override
    public boolean process(ObjectMessage pResponse, Properties pProperties) throws Exception {
	Detail detail = (Detail) this.msgData;
	// A null type throws NullPointerException here, before any reply is set.
	if (detail.getType().compareTo("LOTETRN") == 0 ||
	    detail.getType().compareTo("BATCHTRN") == 0) {
	    TorravioSender snd = new TorravioSender(detail);
	    // send returns the Detail that is sent back, replacing the request object.
	    detail = snd.send();

	} else {
	    GeneralResponse resp = new GeneralResponse("UCIERR", "Tipo de mensaje no valido");
	    // The Detail is sent back as received, with only its response replaced.
	    detail.setResponse(resp);
	}
	prepareResponse(pResponse, detail);
	return true;
    }

    private void prepareResponse(ObjectMessage pResponse, Serializable pData) throws Exception {
	pResponse.setObject(pData);
	pResponse.setStringProperty("SERVER", srcServer);
	pResponse.setStringProperty("CHANNEL", srcChannel);
	pResponse.setStringProperty("DISPOSITIVO", srcDevice);
	pResponse.setStringProperty("MESSAGE_TYPE", SendType.RESPONSE.getCode());
    }

    @Override
    public Message getMessage() throws Exception {
	return null;
    }

    @Override
    public Message serializableToMessage(Serializable pResponse, String pChannel, String pDevice, Serializable pRequest) throws Exception {
	return null;
    }

}
