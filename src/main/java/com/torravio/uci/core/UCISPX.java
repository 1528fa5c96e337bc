/*
 * Serves an XML request. It is transformed into a Detail, sent onward unless conciliation already
 * holds it for forwarding, and reversed into an XML reply. getResponse copies every general and
 * header entry of the parsed request onto the reply, then forces the transaction error code to
 * 0000. After a successful or recovered run, conciliation saves the raw payload, both details and
 * both parsers.
 */
package com.torravio.uci.core;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.management.Detail;
import com.torravio.uci.channel.transform.SPagosX2Detail;
import com.torravio.uci.channel.transform.parser.spagos.SPagosParserXML;
import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.Conciliation;
import com.torravio.uci.core.fit.DetailSender;
import com.torravio.uci.core.transform.TransformData;
import com.torravio.uci.core.transform.parser.ParseMessage;
import com.torravio.uci.core.transform.parser.Parser;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.jms.ObjectMessage;

public class UCISPX extends ProcessMessage implements ParseMessage {

	public String getIdentifier() throws Exception {
		return null;
	}

	public String getMessageType(Serializable pMessage) throws Exception {
		return null;
	}

	public boolean process(ObjectMessage pResponse, Properties pProperties) throws Exception {
		Detail detailIn = new Detail();
		Detail detailOut = new Detail();
		Parser servipagosIn = null;
		Parser servipagosOut = null;
		Serializable data = null;
		
		Conciliation conciliation = new Conciliation();
		
		try {
			SPagosX2Detail sPagosX2Detail = new SPagosX2Detail();
			TransformData transformData = sPagosX2Detail.transform(this.msgData, null);
			servipagosIn = transformData.getParser();
			detailIn = (Detail) transformData.getData();

			String forward = conciliation.getField(detailIn, "FORWARD");

			// A message already known to conciliation with FORWARD=1 reuses the incoming detail as
			// the reply instead of sending it.
			if (conciliation.existMessage(detailIn) && forward.compareTo("1") == 0) { // si ya existe el mensaje y es para forwardear
				detailOut = detailIn;
			} else {

				Parameters param = Parameters.getInstance();

				DetailSender ds = new DetailSender(param.getStringValue("torravio.channel"), param.getStringValue("torravio.device"));
				UCILogger.getInstance().info("IN-"+detailIn.toXml());

				detailOut = ds.send(detailIn);
				
				UCILogger.getInstance().info("OUT-"+detailOut.toXml());

			}

			servipagosOut = getResponse(detailOut, servipagosIn);

			data = servipagosOut.serialize();
		} catch (Exception e) {
			e.printStackTrace();
			ExceptionHandler eh = new ExceptionHandler(e, "es");
			detailOut.setResponse(eh.manage());
			try {
				servipagosOut = getResponse(detailOut, servipagosIn);
				data = servipagosOut.serialize();
			} catch (Exception ex) {
				e.printStackTrace();
				UCILogger.getInstance().throwing(ex);
				this.errorMessage = ex.getMessage();
				// Returning here skips the conciliation save and leaves the response object unset.
				return true;
			}
		}
		// The payload must be a String for this cast to succeed.
		conciliation.saveMessage((String)msgData, detailIn, detailOut, servipagosIn, servipagosOut);
		prepareResponse(pResponse, data);
		return true;
	}

	private Parser getResponse(Detail detailOut, Parser pIn) throws Exception {
		SPagosX2Detail sPagosX2Detail = new SPagosX2Detail();

		// The reversal receives the serialized request and the raw payload alongside the reply
		// detail.
		TransformData transformData = sPagosX2Detail.reverse(detailOut, null, pIn.serialize(), this.msgData);
		Parser pOut = transformData.getParser();

		// The cast requires the request parser to be an SPagosParserXML. Only keys present in its
		// general and cabecera maps are copied, each taking the request's current field value.
		Map<String, String> general = ((SPagosParserXML) pIn).general;
		for (Iterator g = general.keySet().iterator(); g.hasNext();) {
			String key = (String) g.next();
			pOut.setFieldValue(key, pIn.getFieldValue(key));
		}
		Map<String, String> cabecera = ((SPagosParserXML) pIn).cabecera;
		for (Iterator c = cabecera.keySet().iterator(); c.hasNext();) {
			String key = (String) c.next();
			pOut.setFieldValue(key, pIn.getFieldValue(key));
		}

		// This is set after the copy loops, so it overrides any value for this key copied from the
		// request.
		pOut.setFieldValue("tra:tra_error_transaccion", "0000");

		return pOut;
	}

	private void prepareResponse(ObjectMessage pResponse, Serializable pData) throws Exception {
		pResponse.setObject(pData);
		pResponse.setStringProperty("SERVER", this.srcServer);
		pResponse.setStringProperty("CHANNEL", this.srcChannel);
		pResponse.setStringProperty("DISPOSITIVO", this.srcDevice);
		pResponse.setStringProperty("MESSAGE_TYPE", SendType.RESPONSE.getCode());
	}

	public Message getMessage() throws Exception {
		return null;
	}

	public Message serializableToMessage(Serializable pResponse, String pChannel, String pDevice, Serializable pRequest) throws Exception {
		return null;
	}

	public Message serializableToMessage(Parser pResponse, String pChannel, String pDevice, Parser pRequest) throws Exception {
		return null;
	}

}
