/*
 * Parses an incoming text message with Parser911, built from the source channel and device, and
 * reacts to its MESSAGETYPE field. For type "12" it hands the parser to ATMStatus, whose process
 * call does the work, unless the raw text is exactly "DI01", which raises a UCIException instead.
 * process sets nothing on the response, and its result only reports whether the response already
 * carries an object. The other overrides return an empty string or null.
 */
package com.torravio.uci.core;

import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.atm.ATMStatus;
import com.torravio.uci.core.transform.parser.DetailParser;
import com.torravio.uci.core.transform.parser.Parser911;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.ObjectMessage;

public class UCI911 extends ProcessMessage {
	
	/**
	 * Constructor
	 */
	public UCI911() {
	}

	/**
	 * @see com.torravio.uci.client.ProcessMessage#getIdentifier()
	 */
	@Override
	public String getIdentifier() throws Exception {
		return "";
	}

	/**
	 * @see com.torravio.uci.client.ProcessMessage#getMessageType(java.io.Serializable)
	 */
	@Override
	public String getMessageType(Serializable pMessage) throws Exception {
		return null;
	}

	/**
	 * @see com.torravio.uci.client.ProcessMessage#process(javax.jms.ObjectMessage,
	 *      java.util.Properties)
	 */
	public boolean process(ObjectMessage pResponse, Properties pProperties)
			throws Exception {
		// msgData must be a String here; any other payload fails this cast with a
		// ClassCastException before parsing starts.
		String message = (String) this.msgData;
		Parser911 parser911 = new Parser911(this.srcChannel, this.srcDevice);
		parser911.parse(this.msgData);
		// MESSAGETYPE must be present after parsing, because toString is called on its value
		// directly.
		if (parser911.getFieldValue("MESSAGETYPE").toString().compareTo("12")==0){
			if (message.compareTo("DI01")==0){
				throw new UCIException("UCI","MENSAJE 912");
			}
			process12(parser911);
		}
		DetailParser detailParser = new DetailParser();
		detailParser.setFieldValue("channel", srcChannel);
		detailParser.setFieldValue("ctl:DEVICE", srcDevice);

		return pResponse.getObject() !=null;
	}

	/**
	 * @see com.torravio.uci.client.ProcessMessage#getMessage()
	 */
	public Message getMessage() throws Exception {
		return null;
	}

	/**
	 * @see com.torravio.uci.client.ProcessMessage#serializableToMessage(java.io.Serializable,
	 *      java.lang.String, java.lang.String, java.io.Serializable)
	 */
	public Message serializableToMessage(Serializable pResponse,
			String pChannel, String pDevice, Serializable pRequest)
			throws Exception {
		return null;
	}

	private void process12(Parser911 parser911) throws Exception {
		ATMStatus atmStatus = new ATMStatus(parser911);
		atmStatus.process();
	}
}
