/*
 * Answers messages on a text channel. A request starting with "CR" gets an acknowledgement built
 * from its own text. Any other request is turned by BanInter2Detail into a Detail plus its parser
 * and sent to the core, unless Conciliation already holds it with FORWARD "1". getResponse then
 * builds the reply parser from the resulting Detail and the request parser. On failure,
 * ExceptionHandler turns the error into a response on the outgoing Detail and the reply is still
 * built from it. serializableToMessage stores its request in msgData, which process and
 * getResponse read.
 */
package com.torravio.uci.core;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.management.Detail;
import com.torravio.uci.channel.transform.BanInter2Detail;
import com.torravio.uci.channel.transform.parser.baninter.BanInterParser;
import com.torravio.uci.channel.transform.parser.spagos.SPagosMessage;
import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.Conciliation;
import com.torravio.uci.core.fit.DetailMessage;
import com.torravio.uci.core.fit.DetailSender;
import com.torravio.uci.core.transform.TransformData;
import com.torravio.uci.core.transform.parser.DetailParser;
import com.torravio.uci.core.transform.parser.ParseMessage;
import com.torravio.uci.core.transform.parser.Parser;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.ObjectMessage;

/**
 * BANINTER
 * 
 */
public class UCIBNT extends ProcessMessage implements ParseMessage {
	/**
	 * Constructor
	 */
	public UCIBNT() {
	}

	/**
	 * @see com.torravio.uci.client.ProcessMessage#getIdentifier()
	 */
	@Override
	public String getIdentifier() throws Exception {
		return null;
	}

	/**
	 * @see com.torravio.uci.client.ProcessMessage#getMessageType(java.io.Serializable)
	 */
	@Override
	public String getMessageType(Serializable pMessage) throws Exception {
		return null;
	}

	/**
	 * @param response
	 * @param pProperties
	 * @return
	 * @throws Exception
	 */
	public boolean process(ObjectMessage response, Properties pProperties)
			throws Exception {
		Detail detailIn = new Detail();
		Detail detailOut = new Detail();
		Parser baninterIn = null;
		Parser baninterOut = null;
		Serializable data = null;
		Conciliation conciliation = new Conciliation();
		try {
			String control = (String) this.msgData;
			// The acknowledgement path needs at least 26 characters; shorter text throws
			// StringIndexOutOfBoundsException, which the catch below handles.
			if (control != null && control.substring(0, 2).compareTo("CR") == 0) {
				// replace swaps every "CR" within the first 26 characters for "AC", not only the
				// prefix.
				control = control.substring(0, 26).replace("CR", "AC");
				// The text is cut just after the first '+' and a fixed tail is appended; with no
				// '+', indexOf gives -1, plus is 0 and only the tail remains.
				int plus = control.indexOf('+') + 1;
				control = control.substring(0, plus) + "0000#\"000000000000000000";
				prepareResponse(response, control);
				return true;
			}
			BanInter2Detail banInter2Detail = new BanInter2Detail();
			TransformData transformData = banInter2Detail.transform(this.msgData, null);
			baninterIn = transformData.getParser();
			detailIn = (Detail) transformData.getData();
			String forward = conciliation.getField(detailIn, "FORWARD");
			// A message Conciliation already knows, with FORWARD "1", is answered from the request
			// Detail itself without calling the core.
			if (conciliation.existMessage(detailIn) && forward.compareTo("1") == 0) {
				detailOut = detailIn;
			} else {
				Parameters param = Parameters.getInstance();
				// The core channel and device are read from Parameters.
				DetailSender ds = new DetailSender(param.getStringValue("torravio.channel"), param.getStringValue("torravio.device"));
				UCILogger.getInstance().info("IN-" + detailIn.toErrorXml());
				detailOut = ds.send(detailIn);
				UCILogger.getInstance().info("OUT-" + detailOut.toErrorXml());
			}
			baninterOut = getResponse(detailOut, baninterIn);
			data = baninterOut.serialize();
		} catch (Exception e) {
			e.printStackTrace();
			ExceptionHandler eh = new ExceptionHandler(e, "es");
			detailOut.setResponse(eh.manage());
			try {
				// If the failure happened before baninterIn was set, getResponse fails on pIn and
				// the inner catch ends the call.
				baninterOut = getResponse(detailOut, baninterIn);
				data = baninterOut.serialize();
			} catch (Exception ex) {
				UCILogger.getInstance().throwing(ex);
				// errorMessage, inherited from ProcessMessage, records the cause; the response
				// object is left unset and true is still returned.
				errorMessage = ex.getMessage();
				return true;
			}
		}

		prepareResponse(response, data);
		return true;
	}

	/**
	 * @param detailOut
	 * @param pIn 
	 * @return baninterOutParser
	 * @throws Exception
	 */
	private Parser getResponse(Detail detailOut, Parser pIn) throws Exception {
		BanInter2Detail banInter2Detail = new BanInter2Detail();
		// reverse builds the reply parser from detailOut, with msgData passed as the original
		// request.
		TransformData transformData = banInter2Detail.reverse(detailOut, null, detailOut, this.msgData);
		Parser pOut = transformData.getParser();
		String msgCode = pIn.getFieldValue("MESSAGE-TYPE-CODE").toString();
		String code = replyMessageCode(msgCode);
		pOut.setFieldValue("PROTOCOL-HEADER", pIn.getFieldValue("PROTOCOL-HEADER"));
		pOut.setFieldValue("REPLY-MESSAGE-CODE", code);
		// FILLER joins the request's source FI number, terminal, source sequence, message sequence
		// and transaction code in that order; each must be a String for the casts.
		String filler = (String) pIn.getFieldValue("SOURCE-FI-NUMBER") + (String) pIn.getFieldValue("SOURCE-TERMINAL-NUMBER") + (String) pIn.getFieldValue("SOURCE-SEQUENCE-NUMBER") + (String) pIn.getFieldValue("MESSAGE-SEQUENCE-NUMBER") + (String) pIn.getFieldValue("TRANSACTION-CODE");
		pOut.setFieldValue("FILLER", filler);
		String transaction = (String) pIn.getFieldValue("TRANSACTION-CODE");
		// The application code is the first two characters of the request transaction code.
		pOut.setFieldValue("ACCT-1-APPL-CODE", transaction.substring(0, 2));
		// Los saldos se envian con el signo al final
		String amount = (String) pOut.getFieldValue("ACCT-1-AVAIL-BAL") + "+";
		pOut.setFieldValue("ACCT-1-AVAIL-BAL", amount);
		amount = (String) pOut.getFieldValue("ACCT-1-CURR-BAL") + "+";
		pOut.setFieldValue("ACCT-1-CURR-BAL", amount);
		amount = (String) pOut.getFieldValue("ACCT-2-AVAIL-BAL") + "+";
		pOut.setFieldValue("ACCT-2-AVAIL-BAL", amount);
		amount = (String) pOut.getFieldValue("ACCT-2-CURR-BAL") + "+";
		pOut.setFieldValue("ACCT-2-CURR-BAL", amount);
		String transactionCode = (String) pIn.getFieldValue("TRANSACTION-CODE");
		// The last character is dropped before comparing, e.g. "04291" becomes "0429"; payee
		// fields are copied only for 0429 and 0529.
		transactionCode = transactionCode.substring(0, transactionCode.length() - 1);
		if (transactionCode.compareTo("0429") == 0 || transactionCode.compareTo("0529") == 0) {
			pOut.setFieldValue("PAYEE-CODE", pIn.getFieldValue("PAYEE-CODE"));
			pOut.setFieldValue("PAYEE-ACCOUNT", pIn.getFieldValue("PAYEE-ACCOUNT"));
		}
		return pOut;
	}

	/**
	 * Colocar el codigo de la respuesta
	 * @param msgCode
	 * @return
	 * @throws Exception
	 */
	private String replyMessageCode(String msgCode) throws Exception {
		// TR maps to TC and XR to XC; any other code, including an unknown one, gets FC.
		if (msgCode.compareTo("TR") == 0) {
			return "TC";
		} else if (msgCode.compareTo("XR") == 0) {
			return "XC";
		} else {
			return "FC";
		}
	}

	/**
	 * Preparar la respuesta
	 * @param pResponse
	 * @param pData
	 * @throws Exception
	 */
	private void prepareResponse(ObjectMessage pResponse, Serializable pData)
			throws Exception {
		pResponse.setObject(pData);
		pResponse.setStringProperty("SERVER", this.srcServer);
		pResponse.setStringProperty("CHANNEL", this.srcChannel);
		pResponse.setStringProperty("DISPOSITIVO", this.srcDevice);
		pResponse.setStringProperty("MESSAGE_TYPE", SendType.RESPONSE.getCode());
	}

	public Message getMessage() throws Exception {
		return null;
	}

	/**
	 * @param pResponse
	 * @param pChannel
	 * @param pDevice
	 * @param pRequest
	 * @return
	 * @throws Exception
	 */
	public Message serializableToMessage(Serializable pResponse,
			String pChannel, String pDevice, Serializable pRequest)
			throws Exception {
		// Only records the request in msgData for later processing; no Message is built.
		this.msgData = pRequest;
		return null;
	}

	/**
	 * @param pResponse
	 * @param pChannel
	 * @param pDevice
	 * @param pRequest
	 * @return
	 * @throws Exception
	 */
	public Message serializableToMessage(Parser pResponse, String pChannel,
			String pDevice, Parser pRequest) throws Exception {
		// A BanInterParser response is cast to DetailParser and its serialized value to Detail;
		// any other parser yields an SPagosMessage built from msgData with fixed arguments.
		if (pResponse instanceof BanInterParser) {
			return new DetailMessage(
					(Detail) ((DetailParser) pResponse).serialize());
		}
		return new SPagosMessage("iServiPagos", this.msgData, 2, "0000",
				"Prueba SPG", "SPG");
	}

	public static void main(String[] args) {
		try {
			// Opens a Hibernate session into Helper for the run; the finally block closes it.
			Helper.setSession(HbSession.getInstance().getSession());
			UCIBNT uciBNT = new UCIBNT();
			uciBNT.setMessageData("TR00170004500564565530520+04112716235900006271230000041129000000000000000000000000000000000000000000000000000000000000000002100+0000041127040000018248C56ACC2DBC47 6009953800066416 0611101               01                                  0056456553                                                                                                                                                                                     ");
			// Passes null for both the response and the properties.
			System.out.println(uciBNT.process(null, null));
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				Helper.getSession().close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
