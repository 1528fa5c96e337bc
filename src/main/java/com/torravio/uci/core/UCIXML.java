/*
 * Parses a Detail from an XML string, optionally encrypts its password fields, sends it through
 * DetailSender and replies with the result serialized by toErrorXml. A failure while parsing,
 * encrypting or sending is turned into an error response by ExceptionHandler. In those cases
 * process still fills the reply and returns true. encryptPWD runs before sending, so the sender
 * only sees the encrypted values.
 */
package com.torravio.uci.core;

import com.torravio.common.crypto.Decrypt;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.DetailSender;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.ObjectMessage;

/**
 * Recibe un {@link Detail} en XML, lo envia a FIT para ser procesado y
 * devuelve la respuesta en XML.
 * 
 */
public class UCIXML extends ProcessMessage {
	public UCIXML() {
		super();
	}

	@Override
	public String getIdentifier() throws Exception {
		return null;
	}

	@Override
	public String getMessageType(Serializable pMessage) throws Exception {
		return null;
	}

	@Override
	public boolean process(ObjectMessage pResponse, Properties properties)
			throws Exception {
		Detail detail;
		// Starting from an empty Detail gives the catch block an object to attach the error
		// response to when parsing itself fails. If sending fails instead, the parsed request
		// carries the error.
		detail = new Detail();
		try {
			detail = Detail.valueOf((String) msgData);
			Parameters param = Parameters.getInstance();
			DetailSender ds = new DetailSender(param
					.getStringValue("torravio.channel"), param
					.getStringValue("torravio.device"));
			// Encryption runs only when the uci.channel.xml.password setting is true.
			if (param.getBooleanValue("uci.channel.xml.password")) {
				encryptPWD(detail);
			}
			detail = ds.send(detail);
		} catch (Exception e) {
			ExceptionHandler eh = new ExceptionHandler(e, "es");
			detail.setResponse(eh.manage());
		}
		// The stack trace is cleared before serialization so that it is not returned in the reply.
		detail.getResponse().setStackTrace("");
		prepareResponse(pResponse, detail.toErrorXml());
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


	public void encryptPWD(Detail detail) {
		try {
			Decrypt de = new Decrypt();
			// Nothing is encrypted when Decrypt reports web encryption.
			if (!de.isWebencrypt()) {

				if ((detail.getPassword() != null)
						&& (detail.getPassword().compareTo("") != 0)) {
					detail.setPassword(de.encrypt(detail.getPassword()));
				}

				if ((detail.getNewpassword() != null)
						&& (detail.getNewpassword().compareTo("") != 0)) {
					detail.setNewpassword(de.encrypt(detail.getNewpassword()));
				}

				Iterable<Field> fields = detail.getFields();
				for (Field ctl : fields) {

					// Each field whose name contains "PWD", such as "PWD" or "NEW_PWD", has its
					// value encrypted, and that value must be a String.
					if (ctl.getName().indexOf("PWD") >= 0) {
						ctl.setValue(de.encrypt((String) ctl.getValue()));
					}
				}

			}
		} catch (Exception ex) {
			// The error is printed and swallowed. Values encrypted before the failure stay
			// encrypted, the rest stay as they were, and the caller carries on.
			ex.printStackTrace();
		}
	}
}
