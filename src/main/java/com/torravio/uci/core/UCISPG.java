/*
 * Serves a request string. Frames starting with AR are answered at once with a modified copy. All
 * others are parsed into a Detail, sent onward unless conciliation already holds them for
 * forwarding, and mapped back into a channel reply. Conciliation is used both to check for an
 * existing message before sending and to save the request, both details and both parsers once the
 * reply is built. getResponse copies header and identity fields from the parsed request onto the
 * reversed reply and adjusts some codes. An error anywhere in the main path is folded into the
 * reply detail's response, so a reply is still sent when it can be built.
 */
package com.torravio.uci.core;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.uci.channel.transform.SPagos2Detail;
import com.torravio.uci.channel.transform.parser.spagos.SPagosMessage;
import com.torravio.uci.channel.transform.parser.spagos.SPagosParser;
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

public class UCISPG extends ProcessMessage implements ParseMessage {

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

		String control = (String)this.msgData;
		
		try {
			//un mensaje que empieza con AR se responde directamente con codigo 0000
			//AR24000000166+0200
			if (control!=null && control.substring(0, 2).compareTo("AR") == 0) {
				// Keeps at most the first 44 characters; a shorter frame is kept whole.
				// Every 'R' becomes 'C', not just the second letter.
				control = control.substring(0, Math.min(44, control.length())).replace('R', 'C');

				// For AR24000000166+0200, the R-to-C replace gives AC24000000166+0200. The plus
				// sign sits at index 13, so _plus is 14, and the next line yields
				// AC24000000166+0000. Without a plus sign _plus is 0, so 0000 is prepended and the
				// first four characters are dropped.
				int _plus = control.indexOf("+") + 1;

				// Fewer than four characters after the plus sign make substring throw, which lands
				// in the catch below with no parsed request.
				control = control.substring(0, _plus) + "0000" + control.substring(_plus + 4, control.length());

				prepareResponse(pResponse, control);
				return true;
			}

			SPagos2Detail sPagos2Detail = new SPagos2Detail();
			TransformData transformData = sPagos2Detail.transform(this.msgData, null);
			servipagosIn = transformData.getParser();
			detailIn = (Detail) transformData.getData();

			String forward = conciliation.getField(detailIn, "FORWARD");

			// A message already known to conciliation and flagged FORWARD=1 is answered from the
			// incoming detail itself, without sending it again.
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
		} catch (Throwable e) {
			ExceptionHandler eh = new ExceptionHandler(e, "es");
			detailOut.setResponse(eh.manage());
			try {
				servipagosOut = getResponse(detailOut, servipagosIn);
				data = servipagosOut.serialize();
			} catch (Throwable ex) {
				UCILogger.getInstance().throwing(ex);
				this.errorMessage = ex.getMessage();
				// If even the error reply cannot be built, the method returns without setting a
				// response or saving to conciliation, leaving the cause in errorMessage.
				return true;
			}
		}
		// control still holds the original payload here, since only the AR branch changes it and
		// that branch returns early.
		conciliation.saveMessage(control, detailIn, detailOut, servipagosIn, servipagosOut);
		prepareResponse(pResponse, data);
		return true;
	}

	private Parser getResponse(Detail detailOut, Parser pIn) throws Exception {
		SPagos2Detail sPagos2Detail = new SPagos2Detail();

		TransformData transformData = sPagos2Detail.reverse(detailOut, null, detailOut, this.msgData);
		Parser pOut = transformData.getParser();

		// Every R in the request's message type code becomes C, and this code selects the FC and
		// XC adjustments below.
		String code = pIn.getFieldValue("MESSAGE-TYPE-CODE").toString().replace("R", "C");
		pOut.setFieldValue("PROTOCOL-HEADER", pIn.getFieldValue("PROTOCOL-HEADER"));
		pOut.setFieldValue("REPLY-MESSAGE-CODE", code);
		pOut.setFieldValue("SOURCE-FI-NUMBER", pIn.getFieldValue("SOURCE-FI-NUMBER"));
		pOut.setFieldValue("SOURCE-TERMINAL-NUMBER", pIn.getFieldValue("SOURCE-TERMINAL-NUMBER"));
		pOut.setFieldValue("SOURCE-SEQUENCE-NUMBER", pIn.getFieldValue("SOURCE-SEQUENCE-NUMBER"));
		pOut.setFieldValue("MESSAGE-SEQUENCE-NUMBER", pIn.getFieldValue("MESSAGE-SEQUENCE-NUMBER"));
		pOut.setFieldValue("TRANSACTION-CODE", pIn.getFieldValue("TRANSACTION-CODE"));
		pOut.setFieldValue("RESULT-CODE", pIn.getFieldValue("STANDIN-RESULT-CODE"));
		pOut.setFieldValue("ACCT-1-NBR", pIn.getFieldValue("TRANS-ACC-NBR"));
		pOut.setFieldValue("ID-TRAMA", pIn.getFieldValue("ID-TRAMA"));
		pOut.setFieldValue("COD-AGENCIA", pIn.getFieldValue("COD-AGENCIA"));
		pOut.setFieldValue("COD-CAJERO", pIn.getFieldValue("COD-CAJERO"));
		pOut.setFieldValue("NUM-VALIDACION", pIn.getFieldValue("NUM-VALIDACION"));
		// A null field in this block throws NullPointerException, which is only logged. The
		// remaining steps, including setting COD-TRANSACCION, are then skipped, and the reply is
		// returned as built so far.
		try {
			if (code.compareTo("FC") == 0) {
				String err = (String) pOut.getFieldValue("COD-ERROR-TRANSACCION");
				String value = (String) pOut.getFieldValue("COD-ERROR-GLOBAL");
				String trans = (String) pOut.getFieldValue("TRANSACTION-CODE");
				String trama = (String) pOut.getFieldValue("ID-TRAMA");
				if (trans.compareTo("0481+") == 0 && value.compareTo("0035") == 0 && trama.compareTo("TA053") == 0) {
					pOut.setFieldValue("COD-ERROR-GLOBAL", "0000");
				}
				if (err != null && err.compareTo("0078") == 0) {
					pOut.setFieldValue("COD-ERROR-TRANSACCION", "0000");
				}
			}
			
			if(code.compareTo("XC") == 0){
				// For XC replies the transaction code is decreased by 8 and left-padded with zeros
				// to five digits: 00120 becomes 112, then 00112. A non-numeric value throws
				// NumberFormatException, which the catch below does not handle.
				int transaction = Integer.parseInt(pIn.getFieldValue("TX0-COD-TRANSACCION").toString());
				int newTransaction =  transaction - 8;
				String newCode = String.valueOf(newTransaction);
				while(newCode.length()<5) {
					newCode = "0"+newCode;
				}
				pOut.setFieldValue("COD-TRANSACCION", newCode);
			}else{
				pOut.setFieldValue("COD-TRANSACCION", pIn.getFieldValue("TX0-COD-TRANSACCION"));
			}
			
		} catch (NullPointerException e) {
			TorravioLogger.getLogger().error(e);
		}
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

	public Message serializableToMessage(Serializable pResponse, String pChannel, String pDevice, Serializable pRequest)  throws Exception {
		this.msgData = pRequest;
		return null;
	}

	public Message serializableToMessage(Parser pResponse, String pChannel, String pDevice, Parser pRequest) throws Exception {
		if (pResponse instanceof SPagosParser) {
			return new DetailMessage((Detail) ((DetailParser) pResponse).serialize());
		}
		return new SPagosMessage("iServiPagos", this.msgData, 2, "0000", "Prueba SPG", "SPG");
	}
	
	//Prueba de funcionamiento
	public static void main(String args[]){
		 try
		 {
			 Helper.setSession(HbSession.getInstance().getSession());
			 UCISPG uciSPG = new UCISPG();
			 uciSPG.setMessageData("TR09140323900104910490421+2007072508104600001209100119200707250000100000102375324500000000000000000+10172007072504000001TA006119323982460000000000000000000000000000000000000000000000020025440232391190600001000010237532450000000000000400000000011300000000000000000000000000000000000000000000000000000000000000000000004403100010000000000000000000000001998000000000000000000000000000000000000000000000000000000000000000000000000000000000000C000001720815602PEDRO GONZALES......S");
			 uciSPG.process(null,null);
		 }
		 catch(Exception ex)
		 {
			 ex.printStackTrace();
		 }
		 finally
		 {
			try {
				// Closing in finally releases the session whether or not process throws.
				Helper.getSession().close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		 }

	}

}
