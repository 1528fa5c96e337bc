/*
 * Converts a MediaNet request into a Detail and, when enabled, first checks card and PIN through a
 * separate request/response channel. Requests that pass go to the core through DetailSender, and
 * getResponse builds the MediaNet reply from a Detail by reversing the transform and echoing
 * request fields. serializableToMessage stores the request in msgData, which process and
 * getResponse both read. Any failure is turned into an error response where possible.
 */
package com.torravio.uci.core;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.management.Detail;
import com.torravio.uci.channel.transform.MediaNet2Detail;
import com.torravio.uci.client.DeviceAddress;
import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.DetailSender;
import com.torravio.uci.core.transform.TransformData;
import com.torravio.uci.core.transform.parser.Parser;
import com.torravio.uci.server.sender.MessageSender;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.ObjectMessage;

public class UCIMDN extends ProcessMessage
        {

    @Override
    public String getIdentifier() throws Exception {
	return null;
    }

    @Override
    public String getMessageType(Serializable pMessage) throws Exception {
	return null;
    }

    @Override
    public boolean process(ObjectMessage pResponse, Properties pProperties) throws Exception {
	Serializable data = null;
	Detail detailIn = new Detail();
	Detail detailOut = new Detail();
	Parser medianetIn = null, medianetOut = null;
	try {
	    Parameters param = Parameters.getInstance();
	    MediaNet2Detail medianet2Detail = new MediaNet2Detail();
	    TransformData transformData = medianet2Detail.transform(this.msgData, null);
	    medianetIn = transformData.getParser();
	    String resp = "00";
	    // When wsclient.start is true, sends "card:pin" to the configured channel and device,
	    // waits up to wsclient.timeout, and uses the reply as the approval code; otherwise "00" is
	    // assumed.
	    if (param.getBooleanValue("wsclient.start")) {
		String numeroTarjeta = (String) medianetIn.getFieldValue("35");
		// The first 16 characters of field 35 are taken as the card number; a shorter value throws
		// and takes the error path.
		numeroTarjeta = numeroTarjeta.substring(0, 16);
		String pinEncriptado = (String) medianetIn.getFieldValue("52");
		DeviceAddress address = new DeviceAddress(param.getStringValue("wsclient.channel"), param.getStringValue("wsclient.device"));
		MessageSender snd = new MessageSender(numeroTarjeta + ":" + pinEncriptado, numeroTarjeta, address, param.getIntValue("wsclient.timeout"), SendType.REQUEST);

		snd.send();
		resp = (String) snd.receive();
		// Keeps the second colon-separated part, so a reply of "1234:05" gives "05"; a reply
		// without a colon throws.
		resp = resp.split(":")[1];
	    }
	    detailIn = (Detail) transformData.getData();
	    // Only "00" sends the request to the core. Any other code answers from the request Detail
	    // with field 39 set to that code.
	    if (resp.compareTo("00") == 0) {
		DetailSender ds = new DetailSender(param.getStringValue("torravio.channel"), param.getStringValue("torravio.device"));
		UCILogger.getInstance().info("IN-" + detailIn.toXml());
		detailOut = ds.send(detailIn);
		UCILogger.getInstance().info("OUT-" + detailOut.toXml());
		medianetOut = getResponse(detailOut, medianetIn);
		data = medianetOut.serialize();
	    } else {
		medianetOut = getResponse(detailIn, medianetIn);
		medianetOut.setFieldValue("39", resp);
		data = medianetOut.serialize();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    // Builds the error response from the exception and attaches it to detailOut, which is
	    // still empty if the failure came before the core call.
	    ExceptionHandler eh = new ExceptionHandler(e, "es");
	    detailOut.setResponse(eh.manage());
	    try {
		// If medianetIn was never parsed, getResponse throws too. In that case errorMessage is set
		// and process returns true without setting a reply object.
		medianetOut = getResponse(detailOut, medianetIn);
		data = medianetOut.serialize();
	    } catch (Exception ex) {
		UCILogger.getInstance().throwing(ex);
		this.errorMessage = ex.getMessage();
		return true;
	    }
	}
	prepareResponse(pResponse, data);
	return true;
    }

    private Parser getResponse(Detail detailOut, Parser pIn) throws Exception {
	MediaNet2Detail medianet2Detail = new MediaNet2Detail();
	// Reverses the Detail into a MediaNet parser, using the original request in msgData as the
	// base.
	TransformData transformData = medianet2Detail.reverse(detailOut, null, detailOut, this.msgData);
	Parser pOut = transformData.getParser();
	String code = (String) pIn.getFieldValue("message_type");
	// Request types 0200, 0400 and 0800 map to 0210, 0410 and 0810; other types keep the value the
	// reverse transform produced.
	if (code.compareTo("0200") == 0) {
	    pOut.setFieldValue("message_type", "0210");
	} else if (code.compareTo("0400") == 0) {
	    pOut.setFieldValue("message_type", "0410");
	} else if (code.compareTo("0800") == 0) {
	    pOut.setFieldValue("message_type", "0810");
	}
	pOut.setFieldValue("caracter", pIn.getFieldValue("caracter"));
	// The TPDU origin and destination are swapped so the reply is addressed back to the sender.
	pOut.setFieldValue("tpdu_origen", pIn.getFieldValue("tpdu_destino"));
	pOut.setFieldValue("tpdu_destino", pIn.getFieldValue("tpdu_origen"));
	// Fields 3, 11, 12, 13 and 41 are copied unchanged from the request into the reply.
	pOut.setFieldValue("3", pIn.getFieldValue("3"));
	pOut.setFieldValue("11", pIn.getFieldValue("11"));
	pOut.setFieldValue("12", pIn.getFieldValue("12"));
	pOut.setFieldValue("13", pIn.getFieldValue("13"));
	pOut.setFieldValue("41", pIn.getFieldValue("41"));
	return pOut;
    }

    private void prepareResponse(ObjectMessage pResponse, Serializable pData) throws Exception {
	pResponse.setObject(pData);
	pResponse.setStringProperty("SERVER", this.srcServer);
	pResponse.setStringProperty("CHANNEL", this.srcChannel);
	pResponse.setStringProperty("DISPOSITIVO", this.srcDevice);
	pResponse.setStringProperty("MESSAGE_TYPE", SendType.RESPONSE.getCode());
    }

    @Override
    public Message getMessage() throws Exception {
	return null;
    }

    @Override
    public Message serializableToMessage(Serializable pResponse, String pChannel, String pDevice, Serializable pRequest) throws Exception {
	// Stores the request so a later process call and getResponse can read it.
	this.msgData = pRequest;
	return null;
    }

}
