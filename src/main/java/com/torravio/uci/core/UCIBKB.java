/*
 * Serves an encrypted channel: it decrypts a binary frame, turns the XML inside it into a Detail,
 * sends that to the core through DetailSender, and replies with an encrypted XML frame. process
 * drives the path prepareDetail (obtainData, setHeaders, msgToDetail), then ds.send, then
 * obtainCodeResponse and manageResponse, then encryptResponse, which hands the bytes to
 * prepareResponse. The fields ivUCIBKB and idXML carry per-message state between these steps:
 * obtainData fills them and encryptResponse reads them, so encryptResponse only works after
 * obtainData has run for the same message. Response codes are translated through a channel
 * conversion table queried with HQL.
 */
package com.torravio.uci.core;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.XMLParser;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.processor.RequestTypes;
import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.DetailSender;
import com.torravio.uci.core.util.CryptUtil;
import com.torravio.uci.server.sender.SendType;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Properties;

import javax.jms.ObjectMessage;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;
import org.bouncycastle.util.encoders.Hex;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class UCIBKB extends ProcessMessage {

	/**
	 * Decrypted IV of the current request; it is reused to encrypt the reply, and its length sets
	 * the padding block of the reply XML.
	 */
	private byte[] ivUCIBKB = null;

	/**
	 * First three bytes of the request frame, echoed unchanged at the start of the reply frame.
	 */
	private byte[] idXML = null;
	/**
	 * ID del canal
	 */
	private static final String CHANNEL = "BKB";
	/**
	 * Constante del estado de error
	*/
	private static final String ERROR = "91";
	/**
	 * Constante del estado ok
	*/
	private static final String OK = "255";
	/**
	 * Constante de monto cero
	*/
	private static final String AMMOUNTZERO="00";
	
	/**
	 * Sentencia HQL para obtener el codigo de la respuesta
	 */
	private static final String HQL_RESPONSE="select tanswer.pk.crespuesta_destino from Tanswerconversionchannel tanswer where tanswer.pk.ccanal_origen=:vchannel and tanswer.pk.crespuesta_origen=:vrespuestaorigen and  tanswer.pk.ccanal_destino=:vchannel ";
	
	
	/**
	 * Plantilla XML de respuesta
	 */
	private static final String XMLRESPONSE="<TRANSA><HEADER><SOURCE>0.0.0.0</SOURCE></HEADER><FIELDS></FIELDS><DATA><ROW CARD=\"{0}\" SECUENCE=\"{1}\" MESSAGE=\"{2}\" ERROR=\"{3}\" AMMOUNT1=\"{4}\" AMMOUNT2=\"{5}\" AMMOUNT3=\"{6}\" /></DATA></TRANSA>";
	
	/**
	 * Constructor
	 */
	public UCIBKB() {
	}

	/**
	 * @see com.torravio.uci.client.ProcessMessage#getIdentifier()
	 */
	@Override
	public String getIdentifier() throws Exception {
		// msgData is only a Detail when a caller stored one; for the String or byte[] payloads
		// that process handles, the identifier is an empty string.
		if (this.msgData instanceof Detail) {
			Detail detail = (Detail) this.msgData;
			return detail.getMessageId();
		}
		return "";
	}

	/**
	 * @see com.torravio.uci.client.ProcessMessage#getMessageType(java.io.Serializable)
	 */
	@Override
	public String getMessageType(Serializable pMessage) throws Exception {
		return null;
	}

	public Message getMessage() throws Exception {
		return null;
	}

	public Message serializableToMessage(Serializable pResponse,
			String pChannel, String pDevice, Serializable pRequest)
			throws Exception {
		return null;
	}

	public boolean process(ObjectMessage pResponse, Properties pProperties)
			throws Exception {

		byte[] dataMessage = null;

		// A String payload is converted with the platform default charset; any other payload must
		// be a byte[] or the cast fails.
		if (this.msgData instanceof String) {
			UCILogger.getInstance().info("\n\nMensaje capturado como String");
			dataMessage = ((String) this.msgData).getBytes();
		} else {
			UCILogger.getInstance().info("\n\nMensaje capturado como bytes");
			dataMessage = (byte[]) this.msgData;
		}

		// Logged as Base64 because the frame is binary ciphertext.
		UCILogger.getInstance().info("\n\n(*) Mensaje Recibido para Canal UCIBKB: (*)"
				+ Base64.encodeBase64String(dataMessage));

		// setHeaders already assigns a message id; this fallback applies only if that id is null,
		// and it uses the fixed channel "BKB" rather than the configured channel id.
		Detail detail = prepareDetail(dataMessage);
		if (detail.getMessageId() == null) {
			detail.setMessageId(MessageIdGenerator.getInstance().generateId(
					CHANNEL));
		}
		
		Configuration config = Parameters.getConfig();
		DetailSender ds = new DetailSender(
				config.getString("torravio.channel"), config
						.getString("torravio.device"));
		// Set after prepareDetail, so nothing copied from the request can change it.
		detail.findFieldByNameCreate("_REAL_CHANNEL").setValue("ATM");		
		String response = "";
		try {			
			UCILogger.getInstance().debug(
					"\n\n\nPrevio proceso en el core: "+ detail.toErrorXml());
			// If send throws, detail keeps its pre-send content and the exception text becomes the
			// code to translate, which without a matching table row becomes "91".
			detail = ds.send(detail);		
			response = detail.getResponse().getCode();
		} catch (Exception e) {
			UCILogger.getInstance().debug("El mesaje es de error es: " + e.getMessage());
			response=e.getMessage();
		
		}
		UCILogger.getInstance().debug("\n\n\nLuego Del Proceso En Core\n\n" + detail.toErrorXml());
		// The core code is mapped through the conversion table; only a mapped value equal to OK
		// "255" lets manageResponse fill the amounts.
		String codeResponse=obtainCodeResponse(response);
		String responsedata=manageResponse(detail,codeResponse);
		UCILogger.getInstance().debug("\n\n\nTrama XML Respuesta:\n\n" + responsedata);
		encryptResponse(pResponse, responsedata);
		// Always true: core failures are reported inside the reply XML, while exceptions from
		// decryption, parsing or encryption still propagate.
		return true;
	}	

	/**
	 * Cifra la respuesta y arma la trama: id, longitud en orden inverso,
	 * relleno, IV cifrado con la clave y datos cifrados con el IV
	 * 
	 * @param pResponse
	 * @param responsedata
	 * @throws Exception
	 */
	private void encryptResponse(ObjectMessage pResponse, String responsedata) throws Exception{		
		
		Configuration config = PropertiesHandler.getConfig("ucichannel");
		byte[] key= Hex.decode(config.getString("uci.ucibkb.enc.key"));
		String methodTransform= config.getString("uci.ucibkb.enc.transformation");
		// Pads to the IV length, e.g. a 90-character reply with a 16-byte IV gets 6 spaces and
		// reaches 96.
		responsedata=padString(responsedata, ivUCIBKB.length);
		// The length field counts the IV plus the padded plaintext, e.g. 16 + 96 = 112, computed
		// from sizes before encryption.
		int sizedata= ivUCIBKB.length + responsedata.getBytes().length;
		byte[] bytessizedata=intToByteArray(sizedata);
		
		// The IV is encrypted with the configured key, and the reply is encrypted passing the IV
		// as the key argument, mirroring obtainData.
		byte[] ivenc = CryptUtil.getInstance().encryptMethodBytes(methodTransform, ivUCIBKB,key);
		byte[] encresponse = CryptUtil.getInstance().encryptMethodBytes(methodTransform, responsedata.getBytes(),ivUCIBKB);
		byte[] rellenobyte={0x00,0x00,0x00,0x00};
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		outStream.write(idXML);
		// The length goes out least significant byte first, e.g. 112 = 0x00000070 is written as 70
		// 00 00 00.
		outStream.write(bytessizedata[3]);
		outStream.write(bytessizedata[2]);
		outStream.write(bytessizedata[1]);
		outStream.write(bytessizedata[0]);		
		// Four zero bytes separate the length from the encrypted IV.
		outStream.write(rellenobyte);
		outStream.write(ivenc);
		outStream.write(encresponse);				
		byte[] bytetramaresponse = outStream.toByteArray();
		UCILogger.getInstance().info("\n\nRespuesta ENC\n" + Base64.encodeBase64String(bytetramaresponse));
		prepareResponse(pResponse, bytetramaresponse);		
	}
	
	/**
	 * Completa con espacios hasta el siguiente multiplo de size
	 * 
	 * @param source
	 * @param size
	 * @return
	 */
	private String padString(String source, int size) {
		// When the length is already a multiple, x is 0 and a whole block is added, e.g. 32
		// characters with size 16 become 48; size must not be zero or the modulo throws
		// ArithmeticException.
		int x=source.length() % size;
		int padLength=size-x;
		return source.concat(StringUtils.repeat(" ", padLength));
	}
	
	/**
	 * Arma el XML de respuesta con los datos del detail
	 * 
	 * @param detail
	 * @param response
	 * @return
	 */
	private String manageResponse(Detail detail,String response){		
		// Amounts default to "00" so a non-OK reply still fills every attribute.
		String montodisponible = AMMOUNTZERO;
		String montocontable = AMMOUNTZERO;
		String comision=AMMOUNTZERO;
		
		// response is already the mapped channel code here, not the raw core code.
		if (response.compareTo(OK) == 0) {			
			montocontable = (String) BeanManager.convertObject(detail.
					findFieldByNameCreate("AMMOUNT1").getValue(),
					String.class);
			
			montodisponible = (String) BeanManager.convertObject(detail.
					findFieldByNameCreate("AMMOUNT2").getValue(),
					String.class);
			
			comision=(String) BeanManager.convertObject(detail.
					findFieldByNameCreate("AMMOUNT3").getValue(),
					String.class);						
		}		
		String secuence = (String) BeanManager.convertObject(detail.
				findFieldByNameCreate("SECUENCE").getValue(),
				String.class);
		
		String card = (String) BeanManager.convertObject(detail.
				findFieldByNameCreate("CARD").getValue(),
				String.class);
		
		String messageCode = (String) BeanManager.convertObject(detail.
				findFieldByNameCreate("MESSAGE").getValue(),
				String.class);
		// MESSAGE goes through the same conversion table as the core code and falls back to "91"
		// when unmapped.
		messageCode=obtainCodeResponse(messageCode);		
		// Arguments fill the placeholders in order: card, sequence, message code, mapped response
		// as ERROR, then the three amounts; MessageFormat prints a null argument as the text
		// "null".
		return MessageFormat.format(XMLRESPONSE, card,secuence,messageCode,response,montocontable,montodisponible,comision);
	}
	
	/**
	 * Convierte el codigo de respuesta al del canal; si no existe devuelve el de error
	 * 
	 * @param response
	 * @return
	 */
	private String obtainCodeResponse(String response) {
		// Both origin and destination channel bind to "BKB", so codes are mapped within this
		// channel.
		UtilHB utilhb = new UtilHB();
		utilhb.setSentence(HQL_RESPONSE);
		utilhb.setString("vchannel", CHANNEL);
		utilhb.setString("vrespuestaorigen", response);
		String code = (String) BeanManager.convertObject(utilhb.getObject(), String.class);
		// A lookup that yields nothing leaves code null, which becomes ERROR "91".
		code=code==null?ERROR:code;
		return code;
	}	
	
	/**
	 * Preparar el detail desde el mensaje leido
	 * 
	 * @param dataMessage
	 * @return
	 * @throws Exception
	 */
	private Detail prepareDetail(byte[] dataMessage) throws Exception {
		Detail detail = new Detail();
		// Decryption must come first because it also fills ivUCIBKB and idXML, which the reply
		// needs.
		String data = obtainData(dataMessage);
		setHeaders(detail);		
		msgToDetail(data, detail);
		return detail;
	}
	
	/**
	 * Descifra el IV con la clave configurada y luego los datos con ese IV
	 * 
	 * @param dataMessage
	 * @return
	 * @throws Exception
	 */
	private String obtainData(byte[] dataMessage) throws Exception {		
		Configuration config = PropertiesHandler.getConfig("ucichannel");
		byte[] key= Hex.decode(config.getString("uci.ucibkb.enc.key"));
		String methodTransform= config.getString("uci.ucibkb.enc.transformation");		
		// Offsets come from configuration with copyOfRange rules: start inclusive, end exclusive,
		// and an end past the frame pads the copy with zero bytes.
		byte[] enckeyIv=Arrays.copyOfRange(dataMessage, config.getInt("uci.ucibkb.enc.iv.initial"), config.getInt("uci.ucibkb.enc.iv.final"));
		ivUCIBKB=CryptUtil.getInstance().decryptMethodBytes(methodTransform, enckeyIv, key);		
		byte[] encData=Arrays.copyOfRange(dataMessage, config.getInt("uci.ucibkb.enc.data.initial"), config.getInt("uci.ucibkb.enc.data.final"));
		// The data is decrypted passing the just-decrypted IV as the key argument.
		String message=CryptUtil.getInstance().decryptMethodString(methodTransform, encData, ivUCIBKB);
		// replaceAll drops trailing text after the closing tag on the same line only; the split
		// then keeps the text before the first "</TRANSA>" across line breaks and re-adds the tag,
		// or appends the tag to the whole text when none is found.
		message=message.replaceAll("</TRANSA>.*", "</TRANSA>");
		message=message.split("</TRANSA>")[0].concat("</TRANSA>");
		// The first three bytes are taken regardless of the configured offsets.
		idXML=Arrays.copyOfRange(dataMessage, 0, 3);
		UCILogger.getInstance().debug("\n\n\nData desencriptada "+message);
		return message;
	}

	/**
	 * Llena la cabecera del detail con la configuracion del canal
	 * 
	 * @param detail
	 * @throws Exception
	 */
	private void setHeaders(Detail detail) throws Exception {
		Configuration cfg = PropertiesHandler.getConfig("ucichannel");
		detail.setMessageId(MessageIdGenerator.getInstance().generateId(
				cfg.getString("uci.ucibkb.channelid")));
		detail.setSubsystem(cfg.getString("uci.ucibkb.subsystem"));
		detail.setChannel(cfg.getString("uci.ucibkb.channel"));
		detail.setTransaction(cfg.getString("uci.ucibkb.transaction"));
		detail.setVersion(cfg.getString("uci.ucibkb.version"));
		detail.setUser(cfg.getString("uci.ucibkb.user"));
		// Missing settings fall back to role 1, company 2, and branch and office 0.
		detail.setRole(cfg.getInteger("uci.ucibkb.rol", 1));
		detail.setCompany(cfg.getInteger("uci.ucibkb.company", 2));
		detail.setOriginBranch(cfg.getInteger("uci.ucibkb.originBranch", 0));
		detail.setOriginOffice(cfg.getInteger("uci.ucibkb.originOffice", 0));
		detail.setTerminal(cfg.getString("uci.ucibkb.terminal"));
		detail.setProcessType(RequestTypes.MAINTENANCE.getType());
		detail.setReverse("0");
		detail.setType(RequestTypes.MAINTENANCE.getType());
		detail.setIpaddress(cfg.getString("uci.ucibkb.ipaddress"));
		// The session id concatenates user, IP address and the database timestamp.
		detail.setSessionid(detail.getUser() + detail.getIpaddress()	+ ApplicationDates.getDBTimestamp());
		Configuration configfi = PropertiesHandler.getConfig("financial");
		detail.findFieldByNameCreate("_FITCURRENCY_").setValue(configfi.getString("localCurrency"));
	}

	/**
	 * @param pResponse
	 * @param pData
	 * @throws Exception
	 */
	private void prepareResponse(ObjectMessage pResponse, Serializable pData)
			throws Exception {
		// Stores the encrypted frame and routes it back with the source server, channel and
		// device, marked as a RESPONSE.
		pResponse.setObject(pData);
		pResponse.setStringProperty("SERVER", this.srcServer);
		pResponse.setStringProperty("CHANNEL", this.srcChannel);
		pResponse.setStringProperty("DISPOSITIVO", this.srcDevice);
		pResponse.setStringProperty("MESSAGE_TYPE", SendType.RESPONSE.getCode());
	}
	
	/**
	 * @param xmlOriginal
	 * @param detail
	 * @return
	 * @throws Exception
	 */
	private Detail msgToDetail(String xmlOriginal, Detail detail) throws Exception {
		XMLParser xmlOrigin = new XMLParser(xmlOriginal);
		return setControlFields(detail, xmlOrigin);
	}
	
	/**
	 * Copia los atributos del primer ROW de DATA como campos del detail
	 * 
	 * @param detail
	 * @param xmlOrigin
	 * @return
	 */
	private Detail setControlFields(Detail detail, XMLParser xmlOrigin) {
		// Expects a DATA child with at least one ROW; only item(0) is read, so further rows are
		// ignored and a missing ROW leaves item(0) null.
		Node dataNode = xmlOrigin.getChildByTagName("DATA");
		Element e = (Element) dataNode;
		NamedNodeMap namedNode = e.getElementsByTagName("ROW").item(0).getAttributes();
		for (int i = 0; i < namedNode.getLength(); i++) {
			Attr attribute = (Attr) namedNode.item(i);
			// Underscore names are skipped, so the request cannot set the internal fields this
			// class fills, such as _AUTOLOTE, _REAL_CHANNEL or _FITCURRENCY_.
			if (attribute.getName().startsWith("_")) {
				continue;
			}
			// The same name is passed as origin, destination and control, so setControlField
			// always copies the value.
			setControlField(detail, attribute.getName(), attribute.getName(),attribute.getName(), attribute.getValue());
		}
		detail.findFieldByNameCreate("_AUTOLOTE").setValue("1");
		return detail;
	}		

	/**
	 * @param detail
	 * @param origin
	 * @param destino
	 * @param control
	 * @param value
	 * @return
	 */
	private Detail setControlField(Detail detail, String origin,
			String destino, String control, String value) {
		// Copies value into the field named control only when origin equals destino; otherwise
		// detail is returned unchanged.
		if (origin.compareTo(destino) == 0) {
			detail.findFieldByNameCreate(control).setValue(value);
		}
		return detail;
	}
	
	/**
	 * Convierte el entero a 4 bytes, el mas significativo primero
	 * 
	 * @param value
	 * @return
	 */
	private byte[] intToByteArray(int value) {
	    // Unsigned shifts emit bytes from high to low, e.g. 300 gives 00 00 01 2C; encryptResponse
	    // writes them in reverse.
	    return new byte[] {
	            (byte)(value >>> 24),
	            (byte)(value >>> 16),
	            (byte)(value >>> 8),
	            (byte)value};
	}

}
