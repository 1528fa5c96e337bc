package com.torravio.uci.core;

import com.torravio.common.FileHelper;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.fit.DetailSender;
import com.torravio.uci.core.transform.mapping.Mapper;
import com.torravio.uci.core.transform.parser.BitSetter;
import com.torravio.uci.core.transform.parser.DetailParser;
import com.torravio.uci.core.transform.parser.ParserISO8583;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.jms.ObjectMessage;

/**
 * ISO 8583 message processor
 * 
 */
public class UCIISO  extends ProcessMessage {
	/**
	 * ISO 8583 message parser
	 */
	private ParserISO8583 parserISO;
	/**
	 * FIT Detail message 
	 */
	private Detail detail;
	/**
	 * BitSetter instance
	 */
	private BitSetter bitSetter; 
	/**
	 * SQL for get the response code using fit's response code
	 */
	private static final String HQL_ANSWERCODE =" select o.pk.crespuesta_destino from com.torravio.hb.persistence.uci.Tanswerconversionchannel o " +
	" where o.pk.crespuesta_origen=:ro and o.pk.ccanal_origen='FIT' and o.pk.ccanal_destino='ISO' ";

	/** 
	 * Return the identifier of response
	 * @throws Exception 
	 * @return '' it's an string empty field
	  */
	@Override 
	public String getIdentifier() throws Exception {
		return "";
	}
	
	/**
	 * Get the ISO8583 message type
	 * @param pMessage is a  ISO8583 message
	 * @throws Exception 
	 * @return null
	 */  
	@Override 
	public String getMessageType(Serializable pMessage) throws Exception {
		return null;
	}
	/**
	 * The main function
	 * @param pResponse is a response object to fill with the data to send  to client
	 * @param properties are the properties of channel to use in this process
	 * @throws Exception 
	 * @return always true
	 */
	@Override 
	public boolean process(ObjectMessage pResponse, Properties properties)throws Exception{ 		
		String isoMessage=(String)msgData;
		bitSetter=new BitSetter();		
		try{
			//mapping process   
		detail=processMapping(isoMessage);
		if (detail!=null) //if detail are not null, send to server FIT
			processDetail();
		}catch(UCIException e){//map the UCI error code to the ISO response code
			bitSetter.setResponseCode(getResponseCode(e.getCode()));
		} 
		//set bitSetter object that managed the response code in the iso message
		parserISO.setBitSetter(bitSetter);
		//set the response in ObjectMessage 
		prepareResponse(pResponse, parserISO.serialize());			
		return true;
	}
	/**
	 * makes mapping process
	 * @param isoMessage
	 * @return the mapped Detail
	 * @throws Exception
	 */
	private Detail processMapping(String isoMessage) throws Exception{  
		//generate the ISO message parser
		parserISO = new ParserISO8583("E");
		//read the message
		parserISO.parse(isoMessage);
		//set the detail parser with a financial detail (that use mapping process)
		DetailParser detailParser=new DetailParser();
		detailParser.parse(setFinancialDetail());
		//set the mapper, using source and destiny as message parser
		Mapper mapper = new Mapper(parserISO,detailParser);
		//get the serialized object (Detail object)
		return (Detail) mapper.getDestiny().serialize();
	}
	/**
	 * process detail (send to FIT server)
	 * @throws Exception
	 */
	private void processDetail() throws Exception{
		//if messageid is null set a messageid
		if (detail.getMessageid() == null)
			detail.setMessageid(MessageIdGenerator.getInstance().generateId("ISO"));
		Parameters param = Parameters.getInstance();		
		SimpleDateFormat sdf = new SimpleDateFormat(param.getValue("logger.name.sufix"));
		//set a path for the log
		String path = param.getValue("logger.path") + "ISO" + "/" + sdf.format(new Date()) + "/";
		path +=  toPathSegment(detail.getUser()) + "/" + toPathSegment(detail.getType()) + "/";

		try {  
			//write the request
			FileHelper.writeFile(path + "rq.fml",detail.toXml());
		} catch (Exception e) {
			TorravioLogger.getLogger().error(e);
		}
		//DetailSender object, send to server.
		DetailSender ds = new DetailSender(param.getStringValue("torravio.channel"),param.getStringValue("torravio.device"));

		detail =ds.send(detail);
		
		try {
			//write the response
			FileHelper.writeFile(path + "rs.fml",detail.toXml());
		} catch (Exception e) {
			TorravioLogger.getLogger().error(e);
		}
	
	}
	/**
	 * Method that set the response buffer 
	 * @param pResponse is a ObjectMessage instance about response
	 * @param pData is the contento don transfer
	 * @throws Exception
	 */
	private String toPathSegment(String value) {
		if (value == null) {
			return null;
		}
		return value.replaceAll("[/\\\\]", "_").replace("..", "__");
	}

	private void prepareResponse(ObjectMessage pResponse, Serializable pData) throws Exception {
		pResponse.setObject(pData);
		pResponse.setStringProperty("SERVER", srcServer);
		pResponse.setStringProperty("CHANNEL", srcChannel);
		pResponse.setStringProperty("DISPOSITIVO", srcDevice);
		pResponse.setStringProperty("MESSAGE_TYPE",SendType.RESPONSE.getCode());
	}
	/**
	 * Get the message
	 * @return null
	 */
	@Override 
	public Message getMessage() throws Exception {
		return null;
	}
	
	/**
	 * Not implemented
	 * @param pRequest 
	 * @param pResponse 
	 * @param pChannel is the channel id 
	 * @param pDevice is the device id
	 * @throws Exception 
	 * @return null
	 */
	@Override 
	public Message serializableToMessage(Serializable pResponse,String pChannel, String pDevice, Serializable pRequest)throws Exception {
		return null;
	}	
	/**
	 * generate the Detail that manage the mapping process
	 * @return the financial Detail
	 * @throws Exception
	 */
	private Detail setFinancialDetail() throws Exception {
		//generate the detail instance
		Detail detail = new Detail();
		//generate a table (FINANCIAL CHANNEL TABLE)
		Table table = new Table("FINANCIERO", "FINANCIERO");
		table.setFinancial(true);
		table.setReadonly(true);
		table.setSpecial(false);
		table.setIBloque(0);
		//add the only one record in  a table
		table.addRecord(getFinancialRecord(0,1,2,0));		
		//add table to detail
		detail.addTable(table);
		return detail;
	}

	/**
	 * generate the financial record used in the mapping process
	 * @param recordNumber is the record number 
	 * @param code is the financial operator code
	 * @param company is the account company 
	 * @param subAccount is the account sub-account
	 * @return record generated
	 */
	private Record getFinancialRecord(Integer recordNumber, Integer code, Integer company,Integer subAccount) throws Exception {
		Record record = new Record();
		record.setNumber(recordNumber);
		record.addField(getFinancialField("CODIGO",  code));
		record.addField(getFinancialField("CUENTA", null));
		record.addField(getFinancialField("COMPANIA",  company));
		record.addField(getFinancialField("SUBCUENTA",  subAccount));
		record.addField(getFinancialField("MONEDACUENTA", null));
		record.addField(getFinancialField("CODIGOCONTABLE", null));
		record.addField(getFinancialField("SUCURSALDESTINO",  null));
		record.addField(getFinancialField("OFICINADESTINO", null));
		record.addField(getFinancialField("MONEDAORIGINAL", null));
		record.addField(getFinancialField("VALOR", null));
		record.addField(getFinancialField("CONCEPTO", null));
		record.addField(getFinancialField("DESCRIPCION", null));
		record.addField(getFinancialField("FECHAVENCIMIENTO", null));
		return record;
	}
	/**
	 * generate an instance to manage a field value
	 * @param fieldName is the field name 
	 * @param value is the field value
	 * @return the generated field
	 */
	private Field getFinancialField(String fieldName, Object value)	throws Exception {
		return new Field(fieldName, value);
	}
	private String getResponseCode(String fitCode) throws Exception{
		// hibernate util 
		UtilHB util=new UtilHB();
		//SQL Sentence
		util.setSentence(HQL_ANSWERCODE);
		//SQL replacement
		util.setString("ro",fitCode);
		//get the response of FIT server code 
		String responseCode=(String) util.getObject();
		if (responseCode==null){// if code are not found, throw exception
			throw new UCIException("ISO-8583", "SIN MAPEO DE RESPUESTA PARA EL CODIGO FIT {0}", new Object[] { fitCode });			
		}else //return the code 
			return responseCode;
		
	}
	/**
	 * temporal main function, for test the process 
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			HbSession hb=HbSession.getInstance(new String[]{"com.torravio.hb.persistence.uci.Tmessagestructure",
					"com.torravio.hb.persistence.uci.Tmessagestructurefields",
					 "com.torravio.hb.persistence.uci.Tmappingdestiny",
					 "com.torravio.hb.persistence.uci.Tmappingoriginfield"});
			Helper.setSession(hb.getSession());

			String sMensajeEntrada="ISO0160000500200B23A800128A18018000000001200010C4020000000000030000804175539007246135740080408040804079308400246405760000912400012=4912000311      SIMHISO05       SAMPLE TRUST          SAN JUAN     PR PR044AEx                     47212784000000000000840012ATHMCER3+000013C045CER30000P0821583027196405760000912300014033SAMPLE PLAZA                     0010042& 0000200042! PB00020     090804          \u0003";	
			sMensajeEntrada="ISO0160000500420B23880012EA1801800000042160000000120000000000060000401205835057699165835040100000821583027374118450013955404=09041011155122799999576984      16593721C045ATM004      EXAMPLE CREDIT UNION Sample StreetPR PR044ABN                     40000000000000000000840012C045PRO3+000013DFVDPRO30000P0200576984      57698416582000000000000000                                          112022157283810200005028200";
			sMensajeEntrada="ISO0260000500200B23CC48128A184180000000010000128092000000000004674070919574902474015574907094912071053100210009777777727346405760298268100059=4912120100798900000706571407753031        NST KMART          065714BAYAMON   PR PR027067190075705       00000000840012000000002000016FD2TPRO3+0000000019C045PRO3000000000000821583027029KMART           BAYAMON      02000070657140007065714012P BICIB24 10" + "\u0003";
			ParserISO8583 parser = new ParserISO8583("E");
			parser.parse(sMensajeEntrada);

			System.out.println(parser.getDataValue(35));
			System.out.println(parser.getDataValue(3));
			System.out.println(parser.serialize());
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 

}
