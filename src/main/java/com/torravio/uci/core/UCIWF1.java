/*
 * Runs a Detail, given either as an object or as its String form, through DetailSender and answers
 * with the result as XML. process parses String payloads with Detail.valueOf and returns false for
 * payloads it cannot parse and for any other type. Before sending, it replaces the channel with
 * this handler's channel name and sets _REAL_CHANNEL to "WF1". prepareResponse then copies the
 * source server, channel and device into the JMS reply.
 */
package com.torravio.uci.core;

import com.torravio.common.MessageIdGenerator;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.DetailSender;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.ObjectMessage;

import org.apache.commons.configuration.Configuration;

/**
 * Procesa un {@link Detail} como lo hace FIT. Válido para mensajes {@link Detail} o {@link String}.
 * 
 */
public class UCIWF1 extends ProcessMessage {

	public UCIWF1() {
		super();
	}

	@Override
	public String getIdentifier() throws Exception {
		if (msgData instanceof Detail) {
			Detail detail = ((Detail) msgData);
			return detail.getMessageId();
		}
		// A payload that is not a Detail gets a newly generated id with the "WF1" prefix on each
		// call.
		return MessageIdGenerator.getInstance().generateId("WF1");
	}

	@Override
	public boolean process(ObjectMessage pResponse, Properties properties)
			throws Exception {

		Detail detail = null;

		if (msgData instanceof Detail) {
			detail = (Detail) msgData;
		} else if (msgData instanceof String) {
			try {
				detail = Detail.valueOf((String) msgData);
			} catch (Exception e) {
				TorravioLogger.getLogger().error(
						"Formato de mensaje no soportado", e);
				// A parse failure is logged and reported as false rather than thrown.
				return false;
			}
		} else {
			return false;
		}

		Configuration config = Parameters.getConfig();

		// Any incoming channel is overwritten here, not only a blank one.
		detail.setChannel(getChannelName());

		DetailSender ds = new DetailSender(
				config.getString("torravio.channel"),
				config.getString("torravio.device"));

		detail.findFieldByNameCreate("_REAL_CHANNEL").setValue("WF1");

		detail = ds.send(detail);

		// The reply carries the XML string rather than the Detail object.
		prepareResponse(pResponse, detail.toXml());

		return true;
	}

	/**
	 * Prepara la respuesta
	 * 
	 * @param pResponse
	 * @throws Exception
	 */
	private void prepareResponse(ObjectMessage pResponse, Serializable pData)
			throws Exception {
		pResponse.setObject(pData);
		pResponse.setStringProperty("SERVER", srcServer);
		pResponse.setStringProperty("CHANNEL", srcChannel);
		pResponse.setStringProperty("DISPOSITIVO", srcDevice);
		pResponse.setStringProperty("MESSAGE_TYPE",
				SendType.RESPONSE.getCode());
	}

	@Override
	public Message getMessage() throws Exception {
		return null;
	}

	@Override
	public Message serializableToMessage(Serializable pResponse,
			String pChannel, String pDevice, Serializable pRequest)
			throws Exception {
		return null;
	}

	@Override
	public String getMessageType(Serializable pMessage) throws Exception {
		return null;
	}

}
