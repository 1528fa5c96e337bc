/*
 * Reads a fixed-width text frame, turns it into a Detail, sends it to the core through
 * DetailSender, maps the core's response code to a channel code and replies with a fixed-width
 * frame. prepareDetail sets configured headers, then manageData cuts the frame into fields using
 * start/end offsets from configuration. In the same pass, manageData builds the responseMessage
 * template from copied segments and numbered placeholders. After the send, obtainCodeResponse
 * translates the code and manageResponse fills the template with the reply type, that code and two
 * balance blocks. prepareResponse then puts the frame on the JMS reply.
 */
package com.torravio.uci.core;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.processor.RequestTypes;
import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.DetailSender;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Properties;

import javax.jms.ObjectMessage;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

public class UCIJTM extends ProcessMessage {

    /**
     * Used as the prefix for generated message ids, and in the HQL lookup as both the origin and
     * the destination channel.
     */
    private static final String CHANNEL = "JTM";

    /**
     * Together with CURRENCYCODE, a fixed prefix of every amount block that obtainAmountConcat
     * builds.
     */
    private static final String SAVINGSCODE = "10";

    private static final String CURRENCYCODE = "840";
    
    /**
     * Fallback response code used when the conversion lookup yields null.
     */
    private static final String ERROR = "909";
    
    /**
     * Selects the destination response code for one origin code; the :vchannel parameter is bound
     * once and used for both channel columns.
     */
    private static final String HQL_RESPONSE="select tanswer.pk.crespuesta_destino from " +
    "Tanswerconversionchannel tanswer where tanswer.pk.ccanal_origen=:vchannel and " +
    "tanswer.pk.crespuesta_origen=:vrespuestaorigen and " +
    " tanswer.pk.ccanal_destino=:vchannel ";

    /**
     * Built up by manageData as MessageFormat text; manageResponse formats it, so it must be
     * complete before the reply is built.
     */
    private String responseMessage="";

    @Override
    public String getIdentifier() throws Exception {
	// Returns the empty string for any other payload, including the String or byte[] frames that
	// process reads.
	if (msgData instanceof Detail) {
	    Detail detail = (Detail) msgData;
	    return detail.getMessageId();
	} else {
	    return "";
	}
    }

    @Override
    public String getMessageType(Serializable pMessage) throws Exception {
	return null;
    }

    @Override
    public com.torravio.uci.client.Message getMessage() throws Exception {
	return null;
    }

    @Override
    public Message serializableToMessage(Serializable pResponse, String pChannel, String pDevice, Serializable pRequest) throws Exception {
	return null;
    }

    @Override
    public boolean process(ObjectMessage pResponse, Properties pProperties) throws Exception {
	String data = "";
	// Any payload that is not a String is cast to byte[], so another type throws
	// ClassCastException; the bytes are decoded with the platform default charset.
	if (msgData instanceof String) {
	    UCILogger.getInstance().info("\n\nMensaje capturado como String");
	    data = (String) msgData;
	} else {
	    UCILogger.getInstance().info("\n\nMensaje capturado como bytes");
	    data = new String((byte[]) msgData);
	}
	Detail detail = prepareDetail(data);
	String response;
	// setHeaders has already asked the generator for an id, so this only covers an id that is
	// still null.
	if (detail.getMessageId() == null) {
	    detail.setMessageId(MessageIdGenerator.getInstance().generateId(CHANNEL));
	}
	Configuration config = Parameters.getConfig();
	DetailSender ds = new DetailSender(config.getString("torravio.channel"), config.getString("torravio.device"));
	// Set after the frame's fields are loaded and before the send, so the core sees ATM as the
	// real channel.
	detail.findFieldByNameCreate("_REAL_CHANNEL").setValue("ATM");
	response="";
	try {
	    UCILogger.getInstance().info("\n\n\nPrevio proceso en el core: "+detail.toErrorXml());
	    detail = ds.send(detail);
	    response = detail.getResponse().getCode();
	} catch (Exception e) {
	    UCILogger.getInstance().debug("El mesaje es de error es: "+e.getMessage());
	    response=e.getMessage();
	} 
	String codeResponse=obtainCodeResponse(response);
	String outputresponse = manageResponse(detail,codeResponse);
	UCILogger.getInstance().info("\n\n\n\n <<<<>>>> \nLongitud trama respuesta "+outputresponse.length()+"\n Código Respuesta Salida:"+codeResponse+"\n Código Respuesta Torravio:"+response+"\n Trama Respuesta :"+outputresponse);
	// The reply frame is set whether the send succeeded or not, and process always returns true.
	prepareResponse(pResponse, outputresponse);
	return true;
    }
    
    private String manageResponse(Detail detail,String code){
	// The reply type is the request type plus 10, parsed as an integer and padded back to four
	// digits, so "0200" gives "0210".
	String messageType=StringUtils.leftPad(String.valueOf((Integer.parseInt(detail.findFieldByNameCreate("MESSAGETYPE").getStringValue())+10)), 4, '0');
	// AMMOUNT2 feeds the block tagged 02 and AMMOUNT1 the block tagged 01. A missing value becomes
	// "0", and dots are removed, so "1234.56" becomes "123456".
	String saldodisponible=detail.findFieldByNameCreate("AMMOUNT2").getStringValue();
	saldodisponible=saldodisponible==null?"0":saldodisponible;
	String saldocontable=detail.findFieldByNameCreate("AMMOUNT1").getStringValue();
	saldocontable=saldocontable==null?"0":saldocontable;
	String montocontable=obtainAmountConcat(saldocontable.replaceAll("\\.", ""),"01");
	String montodisponible=obtainAmountConcat(saldodisponible.replaceAll("\\.", ""),"02");
	String montorespuesta=montocontable.concat(montodisponible);
	// Two 20-character blocks make 40 characters, so 80 spaces follow. A total over 120 gives a
	// negative count, which repeat turns into no padding.
	montorespuesta=montorespuesta.concat(StringUtils.repeat(" ", 120-montorespuesta.length()));
	// The template gets {0} = type, {1} = code and {2} = amounts. The segments copied from the
	// frame had their quotes and braces escaped for MessageFormat.
	return MessageFormat.format(responseMessage, messageType,code,montorespuesta);
    }
    
    private String obtainAmountConcat(String saldo,String codetype){
	// Left-pads the balance to 12 digits; a longer balance is kept whole, because a negative count
	// yields an empty string. For example, "123456" with codetype "01" gives
	// "1001840C000000123456".
	saldo=StringUtils.repeat("0", 12-saldo.length()).concat(saldo);
	return SAVINGSCODE.concat(codetype).concat(CURRENCYCODE).concat("C").concat(saldo);
    }
    
    private String obtainCodeResponse(String response){
	// Binds the raw code from process, which is the core code or an exception message, as the
	// origin response to translate.
	UtilHB utilhb=new UtilHB();
	utilhb.setSentence(HQL_RESPONSE);
	utilhb.setString("vchannel", CHANNEL);
	utilhb.setString("vrespuestaorigen", response);
	String code=(String)BeanManager.convertObject(utilhb.getObject(), String.class);
	// A null result, including a null input code, becomes ERROR.
	code=code==null?ERROR:code;
	return code;
    }

    private void prepareResponse(ObjectMessage pResponse, Serializable pData) throws Exception {
	// Copies the server, channel and device inherited from ProcessMessage so the reply returns to
	// its sender, and marks it as a response.
	pResponse.setObject(pData);
	pResponse.setStringProperty("SERVER", srcServer);
	pResponse.setStringProperty("CHANNEL", srcChannel);
	pResponse.setStringProperty("DISPOSITIVO", srcDevice);
	pResponse.setStringProperty("MESSAGE_TYPE", SendType.RESPONSE.getCode());
    }

    private Detail prepareDetail(String data) throws Exception {
	Detail detail = new Detail();
	setHeaders(detail);
	manageData(detail, data);
	return detail;
    }

    private void manageData(Detail detail, String data) {
	Configuration cfg = PropertiesHandler.getConfig("ucichannel");
	// This setting holds a JSON object keyed by field name. Each entry has start, end, type and
	// action as strings, and start and end are substring offsets into the frame.
	String dataToJSON = cfg.getString("uci.ucijtm.dataToJSON");
	JSONObject jsonTree = (JSONObject) JSONSerializer.toJSON(dataToJSON);
	// Key order decides both the order of the Detail fields and the order of template segments and
	// placeholder numbers.
	Iterator keysIterator = jsonTree.keys();
	Integer contador=0;
	while (keysIterator.hasNext()) {
	    String key = (String) keysIterator.next();
	    JSONObject startEnd = (JSONObject) jsonTree.get(key);
	    int start = Integer.parseInt((String) startEnd.get("start"));
	    int end =Integer.parseInt((String) startEnd.get("end"));
	    String type = (String) startEnd.get("type");
	    String action = (String) startEnd.get("action");
	    // A frame shorter than end throws here, which aborts process before any reply is set.
	    String strValue = data.substring(start, end);
	    responseMessage=managementConcatResponse(responseMessage,strValue,action,contador);
	    UCILogger.getInstance().info("\n key: "+ key+ " value: "+ strValue.trim() + " tamanio data : "+strValue.length());
	    // The counter advances only after a P entry, so the first P becomes {0}, the second {1}
	    // and the third {2}. These must appear in the order manageResponse supplies: type, code,
	    // amounts.
	    contador=action.compareTo("P")==0?(contador+1):contador;
	    strValue = strValue.trim();
	    // A type N field with a non-blank value becomes a BigDecimal, and a non-numeric value
	    // throws. Blank numeric values and every other type stay as trimmed strings.
	    if (type.compareTo("N") == 0 && strValue.compareTo("") != 0) {
		UCILogger.getInstance().info("\nField"+key+" Considerado como numerico");
		detail.addField(new Field(key, new BigDecimal(strValue)));
	    } else {
		detail.addField(new Field(key, strValue));
	    }
	}
	try {
	    // The terminal value is used as a configuration key whose value has the form
	    // user|branch|office. Any failure, such as a missing key, too few parts or a non-integer,
	    // is only logged: values set before it stay, and the rest keep the setHeaders defaults.
	    String cajeropropio = cfg.getString(detail.findFieldByNameCreate("CARDATERMINALI").getStringValue());
	    String[] datoscaja = cajeropropio.split("\\|");
	    detail.setUser(datoscaja[0]);
	    detail.setOriginBranch(Integer.valueOf(datoscaja[1]));
	    detail.setOriginOffice(Integer.valueOf(datoscaja[2]));
	} catch (Exception e) {
	    UCILogger.getInstance().info("USUARIO NO ENCONTRADO");
	}
    }
    
    private String managementConcatResponse(String response,String data,String action,Integer contador){
	String strdata="";
	if (action.compareTo("C")==0){
	    // Doubles single quotes and quotes each brace so copied text prints literally: ab{c'd
	    // becomes ab'{'c''d.
	    strdata=data.replace("'", "''").replace("{", "'{'");
	}else if (action.compareTo("P")==0){
	    // Emits the next placeholder index, for example {1} when contador is 1.
	    strdata="{"+contador+"}";
	}
	return response.concat(strdata);
    }

    private void setHeaders(Detail detail) throws Exception {
	Configuration cfg = PropertiesHandler.getConfig("ucichannel");
	// The id prefix comes from configuration, unlike the CHANNEL prefix process uses when the id
	// is missing.
	detail.setMessageId(MessageIdGenerator.getInstance().generateId(cfg.getString("uci.ucijtm.channelid")));
	detail.setSubsystem(cfg.getString("uci.ucijtm.subsystem"));
	detail.setChannel(cfg.getString("uci.ucijtm.channel"));
	detail.setTransaction(cfg.getString("uci.ucijtm.transaction"));
	detail.setVersion(cfg.getString("uci.ucijtm.version"));
	detail.setUser(cfg.getString("uci.ucijtm.user"));
	// When the keys are absent, role defaults to 1, company to 2, and the origin branch and office
	// to 0.
	detail.setRole(cfg.getInteger("uci.ucijtm.rol", 1));
	detail.setCompany(cfg.getInteger("uci.ucijtm.company", 2));
	detail.setOriginBranch(cfg.getInteger("uci.ucijtm.originBranch", 0));
	detail.setOriginOffice(cfg.getInteger("uci.ucijtm.originOffice", 0));
	detail.setTerminal(cfg.getString("uci.ucijtm.terminal"));
	detail.setProcessType(RequestTypes.MAINTENANCE.getType());
	detail.setReverse("0");
	detail.setType(RequestTypes.MAINTENANCE.getType());
	detail.setIpaddress(cfg.getString("uci.ucijtm.ipaddress"));
	// Runs before manageData, so the session id uses the configured user even if the terminal
	// lookup later replaces it.
	detail.setSessionid(detail.getUser() + detail.getIpaddress() + ApplicationDates.getDBTimestamp());
	Configuration configfi = PropertiesHandler.getConfig("financial");
	// The local currency comes from the separate financial configuration.
	detail.findFieldByNameCreate("_FITCURRENCY_").setValue(configfi.getString("localCurrency"));
    }

}
