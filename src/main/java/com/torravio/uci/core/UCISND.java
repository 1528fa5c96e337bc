/*
 * Sends a UCIMessage held as the payload and answers with that same message, now carrying the
 * reply as its data. process delegates to sendUCIMessage, which picks a path by data type and send
 * type: plain data goes through MessageSender, while detail data is either routed through UCITSP
 * or sent through DetailSender. A false result from process means either that no reply was
 * produced or that sending failed, with the failure text kept in errorMessage.
 */
package com.torravio.uci.core;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.management.Detail;
import com.torravio.uci.client.DeviceAddress;
import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.client.UCIMessage;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.fit.DetailSender;
import com.torravio.uci.server.sender.MessageSender;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.ObjectMessage;

public class UCISND extends ProcessMessage {
	public String getIdentifier() throws Exception {
		return null;
	}

	public String getMessageType(Serializable pMessage) throws Exception {
		return null;
	}

	public boolean process(ObjectMessage pResponse, Properties pProperties)
			throws Exception {
		try {
			UCIMessage umsg = (UCIMessage) this.msgData;
			umsg = sendUCIMessage(umsg);
			// Null comes back for any send type other than REQUEST, so those sends leave the
			// response object untouched.
			if (umsg == null) {
				return false;
			}
			prepareResponse(pResponse, umsg);
			return true;
		} catch (Exception e) {
			this.errorMessage = e.getMessage();
		}
		return false;
	}

	public UCIMessage sendUCIMessage(UCIMessage pMsg) throws Exception {
		Serializable resp = null;
		
		DeviceAddress address = new DeviceAddress(pMsg.getChannel(), pMsg.getDevice(), pMsg.getResponseDevice()); 
		
		// The message's type code must match a known SendType; an unmatched code stops the send
		// before anything goes out.
		SendType sType = SendType.getSendTypeByCode(pMsg.getType());
		if (sType == null) {
			throw new UCIException("TIPO DE ENVIO NO RECONOCIDO");
		}
		
		Serializable data = pMsg.getData();
		
		if (!(data instanceof Detail)) {
	
			MessageSender snd = new MessageSender(pMsg.getData(), pMsg.getMessageId(), address, pMsg.getTimeout(), sType);
	
			try {
				snd.send();
	
				if (sType != SendType.REQUEST) {
					return null;
				}
	
				resp = snd.receive();
			} catch (Exception e) {
				// A failed send or receive becomes the reply data itself instead of propagating,
				// so the caller gets the exception back inside the message.
				resp = e;
			}
	
		} else {
			Detail det = (Detail) data;
			if (sType == SendType.ROUTE) {
				UCITSP route = new UCITSP();
				try {
					resp = route.routeMessage(data, pMsg.getChannel() , pMsg.getDevice(), null, null);
				} catch (Exception e) {
					// A routing failure is turned into a response built by ExceptionHandler for
					// the es locale and set on the request detail, which is then returned as the
					// reply.
					ExceptionHandler eh = new ExceptionHandler(e, "es");
					det.setResponse(eh.manage());
					resp = det;
				}
			} else {
				resp = sendDetail((Detail) data);
			}
		}
		pMsg.setData(resp);
		return pMsg;
	}

	private Serializable sendDetail(Detail pDetail) throws Exception {
		// Sends with this processor's own source channel and device, not the channel and device
		// carried by the message.
		DetailSender ds = new DetailSender(this.srcChannel, this.srcDevice);
	
		return ds.send(pDetail);
	}

	private void prepareResponse(ObjectMessage pResponse, Serializable pData)throws Exception {
		pResponse.setObject(pData);
		pResponse.setStringProperty("SERVER", this.srcServer);
		pResponse.setStringProperty("CHANNEL", this.srcChannel);
		pResponse.setStringProperty("DISPOSITIVO", this.srcDevice);
		pResponse.setStringProperty("MESSAGE_TYPE", SendType.RESPONSE.getCode());
	}

	public Message getMessage() throws Exception {
		return null;
	}

	public Message serializableToMessage(Serializable pResponse,
			String pChannel, String pDevice, Serializable pRequest)
			throws Exception {
		return null;
	}
}
