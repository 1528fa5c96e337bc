/*
 * Parses text messages of types 0200, 0400 and 0800/0820, forwards their data as a Detail request
 * through DetailSender, and turns the reply into a response set on a JMS ObjectMessage. process
 * reads the type from characters 2–5 and dispatches to procesar200, procesar400 or procesar800820.
 * Each of these first runs its A1 parser, which peels one field at a time off the front of the
 * string with the static procFieldNN methods; each of those returns the field's values plus the
 * unconsumed remainder under NEWSTR. The parsed maps live in instance fields shared by the
 * parsing, request-building and response-building steps, so one instance handles one message at a
 * time and the steps must run in their fixed order. Responses are built as strings that start with
 * a two-character "??" placeholder, which completeHeaderData replaces with a two-byte length
 * before prepareResponse sets the payload and correlation properties.
 */
package com.torravio.uci.core;

import com.torravio.common.MessageIdGenerator;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.DetailSender;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.jms.ObjectMessage;

/**
 * UCI handler para UBK
 * 
 */
public class UCIUBK extends ProcessMessage {

		
	/**
	 * Request detail handed to DetailSender. setearDetailValores replaces it with a fresh instance
	 * for each message, and the procesar methods then add fields, a message id and a transaction
	 * code to it.
	 */
	private Detail detailPlusIn = new Detail();
	/**
	 * Each of these maps holds the result of one procFieldNN call: the field's values under their
	 * keys, plus NEWSTR, the text left after the field. The A1 parsers overwrite them for each
	 * message and the later steps read them. A map that the current message type's parser does not
	 * fill stays null or keeps the previous message's values.
	 */
	private Map<Object,Object> header =null;
	private Map<Object,Object> bitmaps =null;
	private Map<Object,Object> primaryAccount =null;
	private Map<Object,Object> processCode=null;
	private Map<Object,Object> amountTransaction =null;
	private Map<Object,Object> amountSettlement =null;
	private Map<Object,Object> amountCardSettlement =null;
	private Map<Object,Object> transmissionDateTime =null;
	private Map<Object,Object> conversionRateSettlement =null;
	private Map<Object,Object> conversionRateCard =null;
	private Map<Object,Object> systemTrace =null;
	private Map<Object,Object> timeLocalTransaction =null;
	private Map<Object,Object> dateLocalTransaction =null;
	private Map<Object,Object> dateExpiration=null;
	private Map<Object,Object> dateSettlement =null;
	private Map<Object,Object> dateConversion =null;
	private Map<Object,Object> dateCapture =null;
	private Map<Object,Object> merchantType =null;
	private Map<Object,Object> posEntryMode =null;
	private Map<Object,Object> networkIdentifier =null;
	private Map<Object,Object> posConditionCode=null;
	private Map<Object,Object> amountSettleTransaction =null;
	private Map<Object,Object> amountSettleProcess=null;
	private Map<Object,Object> acquiringInstitution =null;
	private Map<Object,Object> track2Data =null;
	private Map<Object,Object> retrievalReference =null;
	private Map<Object,Object> authorizationId =null;
	private Map<Object,Object> terminalId =null;
	private Map<Object,Object> cardAcceptorId =null;
	private Map<Object,Object> cardAcceptorLocation =null;
	private Map<Object,Object> currencyTransaction =null;
	private Map<Object,Object> currencySettle=null;
	private Map<Object,Object> currencyCardholder=null;
	private Map<Object,Object> pinData =null;
	private Map<Object,Object> networkManagement =null;
	private Map<Object,Object> originalData =null;
	private Map<Object,Object> replaceAmount =null;
	private Map<Object,Object> payee =null;
	private Map<Object,Object> receivingInstitution =null;
	private Map<Object,Object> account1Data =null;
	private Map<Object,Object> account2Data =null;
	/**
	 * These three start as empty maps because the procField39OutPut, procField44OutPut and
	 * procField54OutPut instance methods fill them rather than a parser replacing them. The
	 * response builders read RESPONSECODE, ADDIRESPODATA and ADDIAMOUNTS from them.
	 */
	private Map<Object,Object> responseFields =new HashMap<>();
	private Map<Object,Object> additionalResponse =new HashMap<>();
	private Map<Object,Object> additionalAmounts =new HashMap<>();
	
	/**
	 * Set by process from the incoming message's id property, then copied by prepareResponse into
	 * both the JMS correlation id and the "correlation" string property of the response.
	 */
	private String msgIDMQ =null;
	
		
    /**
     * @return the msgIDMQ
    */
    public String getMsgIDMQ() {
       return msgIDMQ;
    }
    
    /**
     * @param msIDMQ the msgIDMQ to set
    */
    public void setMsgIDMQ(String msIDMQ) {
           this.msgIDMQ = msIDMQ;
    }

    private static String sNEWSTR = "NEWSTR";// cadena restante del mensaje
    /**
     * Keys shared by the procFieldNN parsers and the response builders. A parser stores a value
     * under one of these names, and a later step reads it back from the same map by the same name,
     * so renaming one side alone breaks the lookup silently with a null.
     */
    private static String sSYSTEMTRACE = "SYSTEMTRACE";
    private static String sLENMSG = "LENMSG";
    private static String sTIPOMSG = "TIPOMSG";
    private static String sPROCESSCODE = "PROCESSCODE";
    private static String sPRIMAACCOUNT = "PRIMAACCOUNT";
    private static String sACCOUNT1 = "ACCOUNT1";
    private static String sACCOUNT2 = "ACCOUNT2";
    private static String sCURRCODETRANSAC = "CURRCODETRANSAC";
    private static String sAMOUNTTRANSA = "AMOUNTTRANSA";
    private static String sBITMAPRIMA1 = "BITMAPRIMA1";
    private static String sBITMAPRIMA2 = "BITMAPRIMA2";
    private static String sAMOUNTSETTLE = "AMOUNTSETTLE";
    private static String sTRANSMDATETIME = "TRANSMDATETIME";
    private static String sCONVRATESETTLE = "CONVRATESETTLE";
    private static String sRESPONSECODE = "RESPONSECODE";
    private static String sADDIRESPODATA = "ADDIRESPODATA";
    private static String sRECEIVEINSTCODE = "RECEIVEINSTCODE";
    private static String sPOINTSERVICCODE = "POINTSERVICCODE";
    private static String sCARDACCLOCATION = "CARDACCLOCATION";
    private static String sPRIMAACCOUNTNUMBER = "PRIMAACCOUNTNUMBER";
    private static String sAMOUNTTRANSAFORMAT = "AMOUNTTRANSAFORMAT";
        
    
    /**
     * Static reference that process clears after each message. setearDetailValores, procesar200,
     * procesar400 and procesar800820 each declare a local param of their own, which shadows this
     * field.
     */
    private static Parameters param=null;
    
    /**
     * First character of the searchTransas result, set in procesar200. "1" makes procesar200A3
     * attach one accounting record, "2" attaches two, and any other value, including this initial
     * "0", attaches no table.
     */
    private String ffinan="0";
    /**
     * PROCESSCODE corresponde al codigo de proceso (campo 3) del mensaje <br>
    */
    private String processCodeValue=null;
        
	/**
	 * Reports "ERR" when the stored message data is a Throwable and null otherwise. msgData is the
	 * value that serializableToMessage stored.
	 */
	@Override
    public String getIdentifier()
			throws Exception 
    {
		String identifier=null;
        if (this.msgData instanceof Throwable)
        {
            identifier= "ERR";
        }   
        
        return identifier;
        
    }
    
	/**
	 * Returns null for every message; the type is instead read from the message string itself in
	 * process.
	 */
	@Override
    public String getMessageType(Serializable pMessage)
			throws Exception 
    {
		return null;      
    }
	
	/**
	 * setear valores para uba de detailPlusIn
	 * @throws Exception
	 */
	public void setearDetailValores()
			throws Exception 
    {
		
		// Reads every uba.* setting from Parameters and copies it onto a new Detail that replaces
		// the previous one, so values from an earlier message do not carry over. role,
		// securitylevel, company, originbranch and originoffice go through Integer.valueOf, so a
		// non-numeric setting throws NumberFormatException before the detail is complete.
		Parameters param=Parameters.getInstance();
		 String sUser =param.getStringValue("uba.user");
		 String sLanguage =param.getStringValue("uba.language");
		 String sTerminal =param.getStringValue("uba.terminal");
		 String sSessionid =param.getStringValue("uba.sessionid");
		 String sRole =param.getStringValue("uba.role");
		 String sSecuritylevel =param.getStringValue("uba.securitylevel");
		 String sIpaddress =param.getStringValue("uba.ipaddress");
		 String sType =param.getStringValue("uba.type");
		 String sSubsystem =param.getStringValue("uba.subsystem");
		 String sTransaction =param.getStringValue("uba.transaction");
		 String sVersion =param.getStringValue("uba.version");
		 String sArea =param.getStringValue("uba.area");
		 String sCompany =param.getStringValue("uba.company");
		 String sOriginbranch =param.getStringValue("uba.originbranch");
		 String sOriginoffice =param.getStringValue("uba.originoffice");
		 String sMessageid =param.getStringValue("uba.messageid");
		 String sReverse =param.getStringValue("uba.reverse");
		 String sChannel =param.getStringValue("uba.channel");
		 
		 detailPlusIn = new Detail();
		 detailPlusIn.setUser(sUser);
		 detailPlusIn.setLanguage(sLanguage);
		 detailPlusIn.setTerminal(sTerminal);
		 detailPlusIn.setSessionid(sSessionid);
		 detailPlusIn.setRole(Integer.valueOf(sRole));
		 detailPlusIn.setSecuritylevel(Integer.valueOf(sSecuritylevel));
		 detailPlusIn.setIpaddress(sIpaddress);
		 detailPlusIn.setType(sType);
		 detailPlusIn.setSubsystem(sSubsystem);
		 detailPlusIn.setTransaction(sTransaction);
		 detailPlusIn.setVersion(sVersion);
		 detailPlusIn.setArea(sArea);
		 detailPlusIn.setCompany(Integer.valueOf(sCompany));
		 detailPlusIn.setOriginbranch(Integer.valueOf(sOriginbranch));
		 detailPlusIn.setOriginoffice(Integer.valueOf(sOriginoffice));
		 detailPlusIn.setMessageid(sMessageid);
		 detailPlusIn.setReverse(sReverse);
		 detailPlusIn.setChannel(sChannel);

		 // The accounting date is looked up for the configured company with 0 as the second
		 // argument. getFcontable is called on the result directly, so the lookup must return a
		 // non-null row.
		 Taccountingdatebranch fcn = SqlHelper.getInstance().getAccountingdate(detailPlusIn.getCompany(), 0); 
		 detailPlusIn.setAccountingdate(fcn.getFcontable());		
		
		
    }
	
		
	/**
	 * <p>Procesar Mensaje 200 UBA, tipo 1, procesar los field de entrada del 0 al 103
	 * 
	 * @param pResponse
	 * @param pMessage
	 * @throws Exception 
	 */
		
	   public  void procesar200A1(ObjectMessage pResponse, String pMessage) throws Exception
	   { 		   		
	       // Consumes the message strictly left to right in a fixed field order: each procFieldNN
	       // reads its field from the front of pMessage, and the NEWSTR remainder becomes the next
	       // call's input. The bitmaps are stored but not consulted, so a 0200 must carry exactly
	       // these fields in this order. A missing or extra field shifts every later read and
	       // usually ends in a StringIndexOutOfBoundsException, or an IllegalArgumentException
	       // from fieldLength.
	       header = procField0(pMessage);
	       pMessage = (String)header.get(sNEWSTR);// string que resta luego de obtener sus datos
	       
	       bitmaps =procField1(pMessage);
	       pMessage =(String)bitmaps.get(sNEWSTR);
	       
	       primaryAccount = procField2(pMessage);
	       pMessage =(String)primaryAccount.get(sNEWSTR);
	       
	       processCode= procField3(pMessage);
	       pMessage = (String)processCode.get(sNEWSTR);
	       
	       amountTransaction = procField4(pMessage);
	       pMessage = (String)amountTransaction.get(sNEWSTR);
	       
	       amountSettlement = procField5(pMessage);
	       pMessage = (String)amountSettlement.get(sNEWSTR);
	       
	       amountCardSettlement= procField6(pMessage);
	       pMessage = (String)amountCardSettlement.get(sNEWSTR);
	       
	       transmissionDateTime = procField7(pMessage);
	       pMessage = (String)transmissionDateTime.get(sNEWSTR);
	       
	       conversionRateSettlement = procField9(pMessage); // saltando campo 8
	       pMessage = (String)conversionRateSettlement.get(sNEWSTR);
	       
	       conversionRateCard = procField10(pMessage);
	       pMessage = (String)conversionRateCard.get(sNEWSTR);
	       
	       systemTrace = procField11(pMessage);
	       pMessage = (String)systemTrace.get(sNEWSTR);
	       
	       timeLocalTransaction = procField12(pMessage);
	       pMessage = (String)timeLocalTransaction.get(sNEWSTR);
	       
	       dateLocalTransaction = procField13(pMessage);
	       pMessage = (String)dateLocalTransaction.get(sNEWSTR);
	       
	       dateExpiration = procField14(pMessage);
	       pMessage = (String)dateExpiration.get(sNEWSTR);
	       
	       dateSettlement=procField15(pMessage);
	       pMessage = (String)dateSettlement.get(sNEWSTR);
	       
	       dateConversion = procField16(pMessage);
	       pMessage = (String)dateConversion.get(sNEWSTR);
	       
	       dateCapture = procField17(pMessage);
	       pMessage = (String)dateCapture.get(sNEWSTR);
	       
	       merchantType = procField18(pMessage);
	       pMessage = (String)merchantType.get(sNEWSTR);
	       
	       posEntryMode = procField22(pMessage); // saltando campo 19 al 21
	       pMessage = (String)posEntryMode.get(sNEWSTR);
	       
	       networkIdentifier= procField24(pMessage); // saltando campo 23 
	       pMessage = (String)networkIdentifier.get(sNEWSTR);
	       
	       posConditionCode = procField25(pMessage);
	       pMessage = (String)posConditionCode.get(sNEWSTR);
	       
	       	       
	       amountSettleTransaction = procField29(pMessage);// saltando campo 26, 27, 28
	       pMessage = (String)amountSettleTransaction.get(sNEWSTR);
	       
	       amountSettleProcess= procField31(pMessage);// saltando campo 30
	       pMessage = (String)amountSettleProcess.get(sNEWSTR);
	       
	       acquiringInstitution = procField32(pMessage);
	       pMessage = (String) acquiringInstitution.get(sNEWSTR);
	       
	       track2Data = procField35(pMessage);// saltando campo 33 y 34
	       pMessage = (String) track2Data.get(sNEWSTR);
	       
	       retrievalReference = procField37(pMessage);// saltando campo 36 
	       pMessage = (String) retrievalReference.get(sNEWSTR);
	      
	       authorizationId= procField38(pMessage);
	       pMessage = (String) authorizationId.get(sNEWSTR);
	       	       
	       terminalId= procField41(pMessage);// saltando campo 39 y 40
	       pMessage = (String) terminalId.get(sNEWSTR);
	       
	       cardAcceptorId = procField42(pMessage);
	       pMessage = (String) cardAcceptorId.get(sNEWSTR);
	       
	       cardAcceptorLocation= procField43(pMessage);
	       pMessage = (String) cardAcceptorLocation.get(sNEWSTR);

	       currencyTransaction = procField49(pMessage);  // saltando field 44,45,46 47 y 48
	       pMessage = (String)currencyTransaction.get(sNEWSTR);
	       
	       currencySettle = procField50(pMessage);
	       pMessage = (String) currencySettle.get(sNEWSTR);
	           
	       currencyCardholder= procField51(pMessage);
	       pMessage = (String) currencyCardholder.get(sNEWSTR);

	       pinData= procField52(pMessage);
	       pMessage = (String) pinData.get(sNEWSTR);
	       
	       // Field 90 is taken as 42 fixed characters here as well. procField90 splits it into
	       // parts, but only the 0400 path reads those parts later.
	       originalData = procField90(pMessage);// saltando campos del 53 al 89    
	       pMessage = (String) originalData.get(sNEWSTR);
	       
	       payee = procField98(pMessage);  // saltando campos del 91 al 97
	       pMessage = (String)payee.get(sNEWSTR);

	       receivingInstitution = procField100(pMessage);
	       pMessage = (String) receivingInstitution.get(sNEWSTR);
	       
	       // Fields 102 and 103 carry the two account numbers. procesar200A2 copies them into
	       // ACCOUNT1 and ACCOUNT2, and procesar200A3 uses them as the CUENTA of its two
	       // accounting records.
	       account1Data = procField102(pMessage);
	       pMessage = (String)account1Data.get(sNEWSTR);
	       
	       account2Data = procField103(pMessage);
	       pMessage = (String)account2Data.get(sNEWSTR);
	       
	   }
	
	   public  void procesar200A2(ObjectMessage pResponse, String pMessage) throws Exception
	   { 		   		
		  // Copies parsed values from the A1 maps into named fields of detailPlusIn, so it must
		  // run after procesar200A1. PRIMAACCOUNT keeps the two-digit length prefix while TARJETA
		  // holds the number without it: "16" followed by 16 digits gives an 18-character
		  // PRIMAACCOUNT and a 16-character TARJETA.
		  detailPlusIn.findFieldByNameCreate(sPRIMAACCOUNT).setValue(primaryAccount.get(sPRIMAACCOUNT));
		  detailPlusIn.findFieldByNameCreate("TARJETA").setValue(primaryAccount.get(sPRIMAACCOUNTNUMBER));
		   
		  detailPlusIn.findFieldByNameCreate("PINDATAENCRYPT").setValue(pinData.get("PINDATAENCRYPT"));
		  detailPlusIn.findFieldByNameCreate(sRECEIVEINSTCODE).setValue(receivingInstitution.get(sRECEIVEINSTCODE));
		  detailPlusIn.findFieldByNameCreate(sPOINTSERVICCODE).setValue(posConditionCode.get(sPOINTSERVICCODE));
		  detailPlusIn.findFieldByNameCreate(sCARDACCLOCATION).setValue(cardAcceptorLocation.get(sCARDACCLOCATION));
		  // For each account, the maps provide the two-digit length prefix, the trimmed account,
		  // the trimmed BIN part and the untrimmed three-character place part, each under its own
		  // key.
		  detailPlusIn.findFieldByNameCreate("ACCOUNTLEN1").setValue(account1Data.get("ACCOUNTLEN1"));
		  detailPlusIn.findFieldByNameCreate(sACCOUNT1).setValue(account1Data.get(sACCOUNT1));
		  detailPlusIn.findFieldByNameCreate("ACCOUNTBIN1").setValue(account1Data.get("ACCOUNTBIN1"));
		  detailPlusIn.findFieldByNameCreate("ACCOUNTPLACE1").setValue(account1Data.get("ACCOUNTPLACE1"));
		  detailPlusIn.findFieldByNameCreate("ACCOUNTLEN2").setValue(account2Data.get("ACCOUNTLEN2"));
		  detailPlusIn.findFieldByNameCreate(sACCOUNT2).setValue(account2Data.get(sACCOUNT2));
		  detailPlusIn.findFieldByNameCreate("ACCOUNTBIN2").setValue(account2Data.get("ACCOUNTBIN2"));
		  detailPlusIn.findFieldByNameCreate("ACCOUNTPLACE2").setValue(account2Data.get("ACCOUNTPLACE2"));
		  detailPlusIn.findFieldByNameCreate(sCURRCODETRANSAC).setValue(currencyTransaction.get(sCURRCODETRANSAC));
		  // AMOUNTTRANSA is the raw 12-digit amount. The formatted form goes separately into MONTO
		  // in procesar200A3 and into NUMEROCOMPROBANTE in procesar200.
		  detailPlusIn.findFieldByNameCreate(sAMOUNTTRANSA).setValue(amountTransaction.get(sAMOUNTTRANSA)); 		   
	   }
	   
	   public  void procesar200A3()
	   throws Exception{ 	
	       // Builds a read-only financial table named FINANCIERO. Its records all use the
	       // formatted transaction amount as VALOR, "S/." as both currencies, company "2" and
	       // subaccount "0". It reads ACCOUNT1 and ACCOUNT2 back from detailPlusIn, so
	       // procesar200A2 must have run first.
	       Table tableAux = new Table("FINANCIERO","FINANCIERO"); 
		   tableAux.setFinancial(true);
		   tableAux.setReadonly(true);
		   String Moneda="S/.";
		   // AMOUNTTRANSAFORMAT is absent when transforImport failed inside procField4, in which
		   // case this value and MONTO are null.
		   String ImporteTransa = (String) amountTransaction.get(sAMOUNTTRANSAFORMAT);
		   detailPlusIn.findFieldByNameCreate("MONTO").setValue(ImporteTransa);
		   String s_CODIGO_1="1";
		   String s_VALOR_1=ImporteTransa;
		   String s_MONEDAORIGINAL_1=Moneda;
		   String s_MONEDACUENTA_1=Moneda;
		   // A null account becomes an empty string, so the trim calls here and when the record is
		   // filled cannot fail on it.
		   String s_CUENTA_1= (String) detailPlusIn.findFieldByNameCreate(sACCOUNT1).getValue();
		   String s_COMPANIA_1="2";
		   if (s_CUENTA_1 != null) 
			   s_CUENTA_1=s_CUENTA_1.trim();
		   else
			   s_CUENTA_1="";
		   
		   String s_CODIGO_2="2";
		   String s_VALOR_2=ImporteTransa;
		   String s_MONEDAORIGINAL_2=Moneda;
		   String s_MONEDACUENTA_2=Moneda;
		   String s_CUENTA_2= (String) detailPlusIn.findFieldByNameCreate(sACCOUNT2).getValue();
		   String s_COMPANIA_2="2";
		   if (s_CUENTA_2 != null) 
			   s_CUENTA_2=s_CUENTA_2.trim();
		   else
			   s_CUENTA_2="";
		   
		   
	       Record r1 = new Record(); 
	       Record r2 = new Record();
		   r1.findFieldByNameCreate("SUBCUENTA").setValue("0"); 
		   // Record r1 carries CODIGO "1" with the first account; r2 carries CODIGO "2" with the
		   // second account. Both carry the same amount.
		   r1.findFieldByNameCreate("CODIGO").setValue(s_CODIGO_1);
		   r1.findFieldByNameCreate("VALOR").setValue(s_VALOR_1);
		   r1.findFieldByNameCreate("MONEDAORIGINAL").setValue(s_MONEDAORIGINAL_1);
		   r1.findFieldByNameCreate("MONEDACUENTA").setValue(s_MONEDACUENTA_1);
		   r1.findFieldByNameCreate("CUENTA").setValue(s_CUENTA_1.trim());
		   r1.findFieldByNameCreate("COMPANIA").setValue(s_COMPANIA_1);
		   r1.findFieldByNameCreate("CONCEPTO").setValue("");
		   
		   r2.findFieldByNameCreate("SUBCUENTA").setValue("0"); 
		   r2.findFieldByNameCreate("CODIGO").setValue(s_CODIGO_2);
		   r2.findFieldByNameCreate("VALOR").setValue(s_VALOR_2);
		   r2.findFieldByNameCreate("MONEDAORIGINAL").setValue(s_MONEDAORIGINAL_2);
		   r2.findFieldByNameCreate("MONEDACUENTA").setValue(s_MONEDACUENTA_2);
		   r2.findFieldByNameCreate("CUENTA").setValue(s_CUENTA_2.trim());
		   r2.findFieldByNameCreate("COMPANIA").setValue(s_COMPANIA_2);
		   r2.findFieldByNameCreate("CONCEPTO").setValue("");
		   
		   // ffinan decides how many records are posted: "1" adds only r1 and "2" adds r1 and r2.
		   // For any other value the table is built but never attached to the detail.
		   if (ffinan.compareTo("1")==0){
			   tableAux.addRecord(r1);
			   detailPlusIn.addTable(tableAux);	   
		   }
		   if (ffinan.compareTo("2")==0){
			   tableAux.addRecord(r1); tableAux.addRecord(r2);
			   detailPlusIn.addTable(tableAux);		   
		   }   
	   }
	   
	   /**
	    * buscar para el processcode que campos deberan ser completados para generar el bitmap de salida
	    * @param ptrx
	    * @return
	    */
	   private String searchOutputBitmap(String ptrx){
		   // Only the transaction types "39", "93" and "98" return a value; any other
		   // two-character prefix returns null. procesar200A4 uses a non-null result to choose the
		   // second bitmap ending in "80" and to append the customer information fields.
		   Map<String, String> m = new HashMap<String, String>();
			 m.put("39","39");
			 m.put("93","93");
			 m.put("98","98");
		   return m.get(ptrx);
	   }
	  
	   /**
	    * <p>Procesar Mensaje 200 UBA, tipo 4, procesar los field de salida en respuesta al cajero
	    * 
	    * @param detailPlusOut
	    * @throws Exception 
	    */	  
	   public  String procesar200A4(Detail detailPlusOut)
	   throws Exception{		   
		   
		   // Builds the 0210 response text from the parsed request maps and the reply detail. It
		   // needs procesar200A1 and the processCodeValue set by procesar200, and its result
		   // starts with the "??" placeholder. A reply code of "0" gives the full layout with
		   // balances in field 54. Any other code gives a shorter layout with an empty field 54
		   // and the mapped error code in field 39.
		   String code= detailPlusOut.getResponse().getCode();
		   String s="";	   
		   if (code.compareTo("0")==0){
			   // The response values are written back into header and bitmaps alongside the parsed
			   // values, but only the strings appended to s reach the output.
			   header.put(sLENMSG, "??");
			   header.put(sTIPOMSG, "0210");
			   s = s + header.get(sLENMSG)+header.get(sTIPOMSG);
			   // The first bitmap is fixed. The second differs only in its last two hex digits:
			   // "80" for transaction types that need customer data, "00" otherwise.
			   bitmaps.put(sBITMAPRIMA1, "FAA0000002100400");
			   if (searchOutputBitmap(processCodeValue.substring(0,2))!=null)
				   bitmaps.put(sBITMAPRIMA2, "0000000010000080");
			   else
			   	   bitmaps.put(sBITMAPRIMA2, "0000000010000000");
			   // PRIMAACCOUNT still has its two-digit length prefix, so the card number is echoed
			   // in the same variable-length form in which it arrived.
			   s = s + bitmaps.get(sBITMAPRIMA1)+bitmaps.get(sBITMAPRIMA2)+primaryAccount.get(sPRIMAACCOUNT);
			   s = s + processCode.get(sPROCESSCODE)+amountTransaction.get(sAMOUNTTRANSA)+amountSettlement.get(sAMOUNTSETTLE)+transmissionDateTime.get(sTRANSMDATETIME)+conversionRateSettlement.get(sCONVRATESETTLE)+systemTrace.get(sSYSTEMTRACE);
			   // Field 39 comes from searchCodeError, so a reply code of "0" becomes "00" here.
			   // This call must come before responseFields is read two lines below.
			   procField39OutPut(code,2);
			   procField44OutPut("00");
			   s = s + responseFields.get(sRESPONSECODE)+additionalResponse.get(sADDIRESPODATA);
			   // Field 54 holds two 20-character balance blocks. Each block is the type code (last
			   // two characters of the process code, 2), the balance type "01" or "02" (2), the
			   // currency (3), a sign marker (1) and the balance padded to 12 digits: 2+2+3+1+12 =
			   // 20, so 40 characters follow the "040" prefix.
			   String sf_LLL = "040";
			   String sf_TC_1 =((String)processCode.get(sPROCESSCODE)).substring(4);
			   String sf_TS_1 = "01";
			   String sf_CCC_1 = ((String)currencyTransaction.get(sCURRCODETRANSAC));
			   // A missing sign marker becomes one space and a missing balance becomes "0", so
			   // each block keeps its width when the reply omits a value.
			   String sf_X1 = (String)detailPlusOut.findFieldByNameCreate("SALDO_CONTABLE_CD").getValue();
			   if (sf_X1 == null)
				   sf_X1=" ";
			   String sf_MMM_1 = (String)detailPlusOut.findFieldByNameCreate("SALDO_CONTABLE").getValue();
			   if (sf_MMM_1 == null)
				   sf_MMM_1="0";
			   // importeTransform turns a decimal such as "1,234.56" into "000000123456": twelve
			   // digits, with the two decimals kept as the last two digits.
			   sf_MMM_1 = importeTransform(sf_MMM_1, 12);
			   String sf_TC_2 = ((String)processCode.get(sPROCESSCODE)).substring(4);
			   String sf_TS_2 = "02";
			   String sf_CCC_2 = ((String)currencyTransaction.get(sCURRCODETRANSAC));
			   String sf_X2 = (String)detailPlusOut.findFieldByNameCreate("SALDO_DISPONIBLE_CD").getValue();
			   if (sf_X2 == null)
				   sf_X2=" ";
			   String sf_MMM_2 = (String)detailPlusOut.findFieldByNameCreate("SALDO_DISPONIBLE").getValue();
			   if (sf_MMM_2 == null)
				   sf_MMM_2="0";
			   sf_MMM_2 = importeTransform(sf_MMM_2, 12);
			   String buff ="";
			   buff= buff + sf_LLL+sf_TC_1+sf_TS_1+sf_CCC_1+sf_X1+sf_MMM_1+sf_TC_2+sf_TS_2+sf_CCC_2+sf_X2+sf_MMM_2;
			   procField54OutPut(buff);
			   s = s + additionalAmounts.get("ADDIAMOUNTS")+ receivingInstitution.get(sRECEIVEINSTCODE);
			   if (searchOutputBitmap(processCodeValue.substring(0,2))!=null){  // el processcode requiere la informacion del cliente
				   // String.valueOf accepts whatever type the reply stores for the length. The
				   // length and the information text are appended as the reply gives them, without
				   // padding or checks.
				   String str_LENCUSTINFORESPONSE = String.valueOf(detailPlusOut.findFieldByNameCreate("SAL_LENCUSTINFORESPONSE").getValue());
			       String str_CUSTINFORESPONSE = (String)detailPlusOut.findFieldByNameCreate("SAL_CUSTINFORESPONSE").getValue();
				   s = s + str_LENCUSTINFORESPONSE+str_CUSTINFORESPONSE;
			    }
			   
		   }else{
			   // The error layout reuses the same header and first bitmap but always uses the
			   // second bitmap ending in "00", so no customer information is sent.
			   header.put(sLENMSG, "??");
			   header.put(sTIPOMSG, "0210");
			   s = "";
			   s = s + header.get(sLENMSG)+header.get(sTIPOMSG);
			   bitmaps.put(sBITMAPRIMA1, "FAA0000002100400");
			   bitmaps.put(sBITMAPRIMA2, "0000000010000000");
			   s = s + bitmaps.get(sBITMAPRIMA1)+bitmaps.get(sBITMAPRIMA2)+primaryAccount.get(sPRIMAACCOUNT)+processCode.get(sPROCESSCODE)+amountTransaction.get(sAMOUNTTRANSA);
			   s = s + amountSettlement.get(sAMOUNTSETTLE)+transmissionDateTime.get(sTRANSMDATETIME)+conversionRateSettlement.get(sCONVRATESETTLE)+systemTrace.get(sSYSTEMTRACE);
			   procField39OutPut(code,2);
			   procField44OutPut("00");
			   s = s + responseFields.get(sRESPONSECODE)+additionalResponse.get(sADDIRESPODATA);
			   // Field 54 is sent as "000", a zero-length value, in place of the balance blocks.
			   procField54OutPut("000");
			   s = s + additionalAmounts.get("ADDIAMOUNTS")+ receivingInstitution.get(sRECEIVEINSTCODE);
		   }   
		   return s; 
	   }
	   
	   public static void main(String[] args) throws Exception {
		   // Runs procesar200 directly on a fixed sample with a null response, without going
		   // through process. So setearDetailValores is not called, the detail keeps its defaults,
		   // and any failure in the send-and-answer step is only logged inside procesar200.
		   UCIUBK u = new UCIUBK();
		   String str = "*\u00d80200FEFFC58B2CE0F0000000004056000000164912490109967200011000000000002000000000000000000000002000081817322700000000000000002590381732270818120408180000081800000000000200000000000000000006522301374912490109967200=12041261004296900000000000000000      00000259000000000000000    RED UNICARD     PEREZ/GOMEZ ANA1 454604000000CA407D96A6D215E0000000000000000000000000000000000000000000                         0649124928210011633072  491249      0128                            ]";
		   u.procesar200(null, str);
	   }
		
	   
		/**
		 * Copies the parsed request values into the S-prefixed fields of the given detail. It
		 * leaves blank placeholders for the response code, accounts, processing institution and
		 * quotes, which formatConceptsOutPut fills after the reply. SFECHATRA, SFECHACAP and
		 * SFECHALOCAL all take the 10-character field 7 value. Any exception, such as a null
		 * parsed map, is logged, and the detail is returned with the fields set so far.
		 */
		private synchronized Detail formatConceptsInput(Detail pdet){
	        try{     	
				 pdet.findFieldByNameCreate("STIPOMSG").setValue(header.get(sTIPOMSG));
	             pdet.findFieldByNameCreate("SNROTRACE").setValue(systemTrace.get(sSYSTEMTRACE));
	             pdet.findFieldByNameCreate("SRESPUESTA").setValue("");
	             pdet.findFieldByNameCreate("STRANSAC").setValue(processCode.get(sPROCESSCODE));
	             pdet.findFieldByNameCreate("SIMPORTE").setValue(amountTransaction.get(sAMOUNTTRANSA));
	             pdet.findFieldByNameCreate("SMONEDA").setValue(currencyTransaction.get(sCURRCODETRANSAC));
	             pdet.findFieldByNameCreate("SFECHATRA").setValue(transmissionDateTime.get(sTRANSMDATETIME));
	             pdet.findFieldByNameCreate("SFECHACAP").setValue(transmissionDateTime.get(sTRANSMDATETIME));
	             pdet.findFieldByNameCreate("SPOSCOND").setValue(posConditionCode.get(sPOINTSERVICCODE));
	             pdet.findFieldByNameCreate("SPOSMODO").setValue(posEntryMode.get("POINTSERVICENTRY"));
	             pdet.findFieldByNameCreate("SFECHALOCAL").setValue(transmissionDateTime.get(sTRANSMDATETIME));
	             pdet.findFieldByNameCreate("SGIROESTAB").setValue(merchantType.get("MERCHANTTYPE"));
	             pdet.findFieldByNameCreate("SIDTERMINAL").setValue(terminalId.get("CARDACCTERMIIDENT"));
	             pdet.findFieldByNameCreate("SCODACEPTAN").setValue(cardAcceptorId.get("CARDACCIDENTCODE"));
	             pdet.findFieldByNameCreate("SUBICACION").setValue(cardAcceptorLocation.get(sCARDACCLOCATION));
	             pdet.findFieldByNameCreate("SNROTARJETA").setValue(primaryAccount.get(sPRIMAACCOUNTNUMBER));
	             pdet.findFieldByNameCreate("SCLIENTE").setValue("");
	             pdet.findFieldByNameCreate("SCTAORIGEN").setValue("");
	             pdet.findFieldByNameCreate("SCTAESTADO").setValue("");
	             pdet.findFieldByNameCreate("SCTADESTINO").setValue("");
	             pdet.findFieldByNameCreate("SFECHAEXP").setValue(dateExpiration.get("DATEEXPIRATION"));
	             pdet.findFieldByNameCreate("SINSTADQUIR").setValue(acquiringInstitution.get("ACQUIRING")); 
	             pdet.findFieldByNameCreate("SINSTPROCES").setValue("");
	             pdet.findFieldByNameCreate("SINSTEMISORA").setValue(receivingInstitution.get("RECEIVECODE"));
	             pdet.findFieldByNameCreate("SCOTIZACIONCOMPRA").setValue("");
	             pdet.findFieldByNameCreate("SCOTIZACIONVENTA").setValue("");
	        }catch(Exception ex){
	             UCILogger.getInstance().throwing(ex);
	        }
	        return pdet;
	    }

		/**
		 * Takes the response code from characters 110–111 of the finished response text. Those
		 * positions hold field 39 when the card number is 16 digits: 2 length bytes + 4 type + 32
		 * bitmap + 18 card field + 6 + 12 + 12 + 10 + 8 + 6 = 110. Account, account state and
		 * buy/sell quotes are copied from reply fields. Any exception is logged and leaves the
		 * remaining fields unset.
		 */
		private synchronized Detail formatConceptsOutPut(Detail pdet, String pstr){
	        try{     	
	             String code= pstr.substring(110, 112);
	        	
	             pdet.findFieldByNameCreate("SRESPUESTA").setValue(code);
	             pdet.findFieldByNameCreate("SCTAORIGEN").setValue(pdet.findFieldByName("CUENTA").getValue());
	             pdet.findFieldByNameCreate("SCTAESTADO").setValue(pdet.findFieldByName("CESTADOCTA").getValue());
	             pdet.findFieldByNameCreate("SCOTIZACIONCOMPRA").setValue(pdet.findFieldByName("COTIZACIONCOMPRA").getValue());
	             pdet.findFieldByNameCreate("SCOTIZACIONVENTA").setValue(pdet.findFieldByName("COTIZACIONVENTA").getValue());
	        }catch(Exception ex){
	             UCILogger.getInstance().throwing(ex);
	        }
	        return pdet;
	   }
		
	   
	   /**
	    * <p>Procesar Mensaje 200 UBA
	    * 
	    * @param pResponse
	    * @param pMessage
	    * @throws Exception 
	    */
	   public  void procesar200(ObjectMessage pResponse, String pMessage)
	    throws Exception{		   		   	   		   
		  // The 0200 path parses, derives the message id, maps the process code, fills the
		  // request, sends it and answers. The A1 parser must run first because every later step
		  // reads the maps it fills.
		  procesar200A1(null, pMessage);
		  
		  // The message id joins the type, trace, local time and local date: 4 + 6 + 6 + 4 = 20
		  // characters. A later 0400 points back to this id.
		  String IdMessageUba=(String)header.get(sTIPOMSG)+systemTrace.get(sSYSTEMTRACE)+timeLocalTransaction.get("TIMELOCALTRANS")+dateLocalTransaction.get("DATELOCALTRANS");
		  detailPlusIn.setMessageid(IdMessageUba);
		  
		   
		  // processCodeValue must be set before procesar200A4, which takes substrings of it.
		  processCodeValue= (String)processCode.get(sPROCESSCODE);
          // searchTransas returns null when any part of the process code is unknown, which leads
          // to the exception at the end. For "011000" it returns "17100", giving transaction
          // "7100" and ffinan "1".
          String sTransaFit=searchTransas(processCodeValue);
          if (sTransaFit!= null){
        	  detailPlusIn.setTransaction(sTransaFit.substring(1));
              ffinan=sTransaFit.substring(0,1);
              procesar200A2(null, pMessage);
    		  procesar200A3();
    		  
    		  
    		    Parameters param=Parameters.getInstance();
	  			// The channel and device for DetailSender come from the torravio.* settings, which
	  			// are separate from the uba.channel value already set on the detail.
	  			DetailSender ds = new DetailSender(param.getStringValue("torravio.channel"), param.getStringValue("torravio.device")); 
	  			detailPlusIn.findFieldByNameCreate("DOCUMENTO").setValue(primaryAccount.get(sPRIMAACCOUNTNUMBER));
	  			// NUMERODOCUMENTOFINAL is the trace number followed by "-0200", so trace 123456
	  			// gives "123456-0200". NUMEROCOMPROBANTE receives the formatted amount.
	  			detailPlusIn.findFieldByNameCreate("NUMERODOCUMENTOFINAL").setValue(systemTrace.get(sSYSTEMTRACE)+"-0200");
	  			detailPlusIn.findFieldByNameCreate("NUMEROCOMPROBANTE").setValue(amountTransaction.get(sAMOUNTTRANSAFORMAT));
    				
    			try{
    				
    				// The request text stored in the detail has its first two characters replaced
    				// by "??", the same placeholder the response builders use for the length
    				// prefix.
    				pMessage = "??"+pMessage.substring(2);
    				detailPlusIn.findFieldByNameCreate("request").setValue(pMessage);
    				detailPlusIn=formatConceptsInput(detailPlusIn);
    				// Sending, building the response and delivering it share one try block. Any
    				// failure, such as a non-numeric balance reaching importeTransform, is logged,
    				// and no response is set on pResponse.
    				Detail pdetailPlusOut = ds.send(detailPlusIn);
    				
    				String strOut=procesar200A4(pdetailPlusOut);				
    				// completeHeaderData must run before formatConceptsOutPut, whose fixed offsets
    				// assume the final text with its two length characters in front.
    				String NewData = completeHeaderData(strOut);
    				pdetailPlusOut=formatConceptsOutPut(pdetailPlusOut,NewData);    				
    				prepareResponse(pResponse, NewData);    				
    				
    			}catch(Exception ex){
    	            UCILogger.getInstance().throwing(ex);
    	         }
          }else{
        	  // An unmapped process code ends the 0200 path with an exception before anything is
        	  // sent.
        	  throw new TorravioException("UBA","Transaccion no definida." );
          }
	   }

		 
	/**
	  * <p>Procesar Mensaje 400 UBA, tipo 1, procesar los field del 00 al 103
	  * 
	  * @param pResponse
	  * @param pMessage
	  * @throws Exception 
	  */
	     public  void procesar400A1(ObjectMessage pResponse, String pMessage) throws Exception
	     { 		   		
	         // Parses a 0400 with its own fixed field list and, like the 0200 parser, relies on
	         // strict order rather than the bitmaps. Compared with procesar200A1 it skips fields
	         // 14, 18, 22, 25, 29, 52 and 98, and reads fields 39 and 95.
	         header = procField0(pMessage);
	         pMessage = (String)header.get(sNEWSTR);// string que resta luego de obtener sus datos
	         
	         bitmaps =procField1(pMessage);
	         pMessage =(String)bitmaps.get(sNEWSTR);
	         
	         primaryAccount = procField2(pMessage);
	         pMessage =(String)primaryAccount.get(sNEWSTR);
	         
	         processCode= procField3(pMessage);
	         pMessage = (String)processCode.get(sNEWSTR);
	         
	         amountTransaction = procField4(pMessage);
	         pMessage = (String)amountTransaction.get(sNEWSTR);
	         
	         amountSettlement = procField5(pMessage);
	         pMessage = (String)amountSettlement.get(sNEWSTR);
	         
	         amountCardSettlement= procField6(pMessage);
	         pMessage = (String)amountCardSettlement.get(sNEWSTR);
	         
	         transmissionDateTime = procField7(pMessage);
	         pMessage = (String)transmissionDateTime.get(sNEWSTR);
	         
	         conversionRateSettlement = procField9(pMessage); // saltando campo 8
	         pMessage = (String)conversionRateSettlement.get(sNEWSTR);
	         
	         conversionRateCard = procField10(pMessage);
	         pMessage = (String)conversionRateCard.get(sNEWSTR);
	         
	         systemTrace = procField11(pMessage);
	         pMessage = (String)systemTrace.get(sNEWSTR);
	         
	         timeLocalTransaction = procField12(pMessage);
	         pMessage = (String)timeLocalTransaction.get(sNEWSTR);
	         
	         dateLocalTransaction = procField13(pMessage);
	         pMessage = (String)dateLocalTransaction.get(sNEWSTR);
	         
	         dateSettlement=procField15(pMessage); // saltando campo 14
	         pMessage = (String)dateSettlement.get(sNEWSTR);
	         
	         dateConversion = procField16(pMessage);
	         pMessage = (String)dateConversion.get(sNEWSTR);
	         
	         dateCapture = procField17(pMessage);
	         pMessage = (String)dateCapture.get(sNEWSTR);
	         
	         networkIdentifier= procField24(pMessage); // saltando campos 18 al 23
	         pMessage = (String)networkIdentifier.get(sNEWSTR);
	          
	         amountSettleProcess= procField31(pMessage);// saltando campos 25 al 30
	         pMessage = (String)amountSettleProcess.get(sNEWSTR);
	         
	         acquiringInstitution = procField32(pMessage);
	         pMessage = (String) acquiringInstitution.get(sNEWSTR);
	         
	         track2Data = procField35(pMessage);// saltando campo 33 y 34
	         pMessage = (String) track2Data.get(sNEWSTR);
	         
	         retrievalReference = procField37(pMessage);// saltando campo 36 
	         pMessage = (String) retrievalReference.get(sNEWSTR);
	        
	         authorizationId= procField38(pMessage);
	         pMessage = (String) authorizationId.get(sNEWSTR);
	         
	         procField39OutPut(pMessage,1);// campo se aprovecha para generar objetos para luego su procesamiento
	         // procField39OutPut with flag 1 stores the two-character code and the remainder in
	         // responseFields instead of returning a map, so the next input is read from there.
	         pMessage = (String) responseFields.get(sNEWSTR);
	         
	         terminalId= procField41(pMessage);// saltando campo 40
	         pMessage = (String) terminalId.get(sNEWSTR);
	         
	         cardAcceptorId = procField42(pMessage);
	         pMessage = (String) cardAcceptorId.get(sNEWSTR);
	         
	         cardAcceptorLocation= procField43(pMessage);
	         pMessage = (String) cardAcceptorLocation.get(sNEWSTR);

	         currencyTransaction = procField49(pMessage);  // saltando field 44,45,46 47 y 48
	         pMessage = (String)currencyTransaction.get(sNEWSTR);
	         
	         currencySettle = procField50(pMessage);
	         pMessage = (String) currencySettle.get(sNEWSTR);
	             
	         currencyCardholder= procField51(pMessage);
	         pMessage = (String) currencyCardholder.get(sNEWSTR);
	         
	         originalData = procField90(pMessage);// saltando campos del 52 al 89    
	         pMessage = (String) originalData.get(sNEWSTR);
	         
	         // Field 95 is taken as 42 fixed characters and stored whole.
	         replaceAmount = procField95(pMessage);
	         pMessage = (String) replaceAmount.get(sNEWSTR);

	         receivingInstitution = procField100(pMessage);
	         pMessage = (String) receivingInstitution.get(sNEWSTR);
	         
	         account1Data = procField102(pMessage);
	         pMessage = (String)account1Data.get(sNEWSTR);
	         
	         account2Data = procField103(pMessage);
	         pMessage = (String)account2Data.get(sNEWSTR);
	         
	     }
	   
	   
	   /**
	    * <p>Procesar Mensaje 400 UBA
	    * 
	    * @param pResponse
	    * @param pMessage
	    * @throws Exception 
	    */
	   public  void procesar400(ObjectMessage pResponse, String pMessage)
	    throws Exception{		   		   	   		   
		  // The 0400 path sends the request as a reversal of the transaction named in field 90. It
		  // answers with a 0410 only when the reply code is "0"; for any other code, or when
		  // sending fails, no response is set.
		  procesar400A1(null, pMessage);
		  
		  // Unlike the 0200 path, this message's id comes from MessageIdGenerator for the detail's
		  // channel, while the original transaction's id goes into messageidreverse below.
		  String IdMessageUbaExt=MessageIdGenerator.getInstance().generateId(this.detailPlusIn.getChannel());
		  detailPlusIn.setMessageid(IdMessageUbaExt);
		  
		  detailPlusIn.findFieldByNameCreate("DOCUMENTO").setValue(primaryAccount.get(sPRIMAACCOUNTNUMBER));
		  detailPlusIn.findFieldByNameCreate("NUMERODOCUMENTOFINAL").setValue(systemTrace.get(sSYSTEMTRACE)+"-0400");
		  // The formatted amount becomes NUMEROCOMPROBANTE. It is null if transforImport failed
		  // inside procField4.
		  String ImporteTransa = (String) amountTransaction.get(sAMOUNTTRANSAFORMAT);
		  detailPlusIn.findFieldByNameCreate("NUMEROCOMPROBANTE").setValue(ImporteTransa);
		  // This local processCodeValue shadows the field of the same name, so the field keeps
		  // what the last 0200 left. procesar200A4, which reads the field, is not called on this
		  // path.
		  String processCodeValue= (String)processCode.get(sPROCESSCODE);
          String sTransaFit=searchTransas(processCodeValue);
          if (sTransaFit!= null){
        	  detailPlusIn.setTransaction(sTransaFit.substring(1));        	  
              // Reverse "1" overwrites the uba.reverse value applied in setearDetailValores for
              // this request.
              detailPlusIn.setReverse("1");
      	      
              // The reversal reference joins the four leading parts of field 90 in the order of
              // the original 0200's id (type, trace, time, date): 4 + 6 + 6 + 4 = 20 characters.
              // The casts hold because String.subSequence returns a String.
              detailPlusIn.setMessageidreverse((String)originalData.get("MMMM")+(String)originalData.get("TTTTTT")+(String)originalData.get("HHMMSS")+(String)originalData.get("MMDD"));
      	      
              Parameters param=Parameters.getInstance();
  			  DetailSender ds = new DetailSender(param.getStringValue("torravio.channel"), param.getStringValue("torravio.device")); 
			  
    			String code=null;
    			try{
    				Detail detailPlusOut= ds.send(detailPlusIn);
    				code= detailPlusOut.getResponse().getCode();
    				StringBuffer fieldsPlainOut =new StringBuffer(0);
    				// After the header and two fixed bitmaps, the 0410 carries the values parsed
    				// by procField2, 3, 4, 5, 7, 9, 11 and 32, then fields 39 and 44, the rebuilt
    				// field 90 and field 100, in that order.
    				if (code.compareTo("0")==0){
    			        header.put(sLENMSG, "??");
                        header.put(sTIPOMSG, "0410");
                        fieldsPlainOut.setLength(0);
    		            fieldsPlainOut.append(header.get(sLENMSG));
    		            fieldsPlainOut.append(header.get(sTIPOMSG));
    		            bitmaps.put(sBITMAPRIMA1, "FAA0000102100000");
   			            bitmaps.put(sBITMAPRIMA2,"0000004010000000");
    			        fieldsPlainOut.append(bitmaps.get(sBITMAPRIMA1));
    			        fieldsPlainOut.append(bitmaps.get(sBITMAPRIMA2));
    			        fieldsPlainOut.append(primaryAccount.get(sPRIMAACCOUNT));
    			        fieldsPlainOut.append(processCode.get(sPROCESSCODE));
    			        fieldsPlainOut.append(amountTransaction.get(sAMOUNTTRANSA));
    			        fieldsPlainOut.append(amountSettlement.get(sAMOUNTSETTLE));
    			        fieldsPlainOut.append(transmissionDateTime.get(sTRANSMDATETIME));
    			        fieldsPlainOut.append(conversionRateSettlement.get(sCONVRATESETTLE));
    			        fieldsPlainOut.append(systemTrace.get(sSYSTEMTRACE));
    			        // Field 32 is echoed with its length prefix, because ACQUIRINGINSTICODE
    			        // keeps it.
    			        fieldsPlainOut.append(acquiringInstitution.get("ACQUIRINGINSTICODE"));
    			        procField39OutPut(code,2);
    			        fieldsPlainOut.append(responseFields.get(sRESPONSECODE));
    			        procField44OutPut("00");
    			        fieldsPlainOut.append(additionalResponse.get(sADDIRESPODATA));
    			        // Field 90 is rebuilt as 20 zeros, then the 11-character part from
    			        // positions 20–30 of the received field 90, then 11 zeros: 20 + 11 + 11 =
    			        // 42 characters, the width procField90 reads.
    			        originalData.put("ORIGINALDATAELEM","00000000000000000000"+originalData.get("AAAA")+"00000000000");
    			        fieldsPlainOut.append(originalData.get("ORIGINALDATAELEM"));
    			        fieldsPlainOut.append(receivingInstitution.get(sRECEIVEINSTCODE));
    			        
    			        // The finished text gets its two-byte length in place of "??" before it is
    			        // set as the response.
    			        String NewData = completeHeaderData(fieldsPlainOut.toString());
    				    prepareResponse(pResponse, NewData);
    			   }	
    				
    			}catch(Exception ex){
    	            UCILogger.getInstance().throwing(ex);
    	         }
          }else{
        	  throw new TorravioException("UBA","Transaccion no definida." );
          }
	   }
	   
	   
	   /**
		  * <p>Procesar Mensaje 800/820 UBA, tipo 1, procesar los field del 00 al 100
		  * 
		  * @param pResponse
		  * @param pMessage
		  * @throws Exception 
		  */

      public  void procesar800820A1(ObjectMessage pResponse, String pMessage) throws Exception
      { 		   		
          // Parses an 0800/0820 using only fields 7, 11, 15, 70 and 100 after the header and
          // bitmaps, again in fixed order.
          header = procField0(pMessage);
          pMessage = (String)header.get(sNEWSTR);// string que resta luego de obtener sus datos
          
          bitmaps =procField1(pMessage);
          pMessage =(String)bitmaps.get(sNEWSTR);
          
          transmissionDateTime = procField7(pMessage);
          pMessage = (String)transmissionDateTime.get(sNEWSTR);
          
          systemTrace = procField11(pMessage);
          pMessage = (String)systemTrace.get(sNEWSTR);
                    
          dateSettlement=procField15(pMessage);
          pMessage = (String)dateSettlement.get(sNEWSTR);
          
          networkManagement= procField70(pMessage);
          pMessage = (String)networkManagement.get(sNEWSTR);
          
          receivingInstitution = procField100(pMessage);
          pMessage = (String) receivingInstitution.get(sNEWSTR);
          
      }

      /**
       * <p>Procesar Mensaje 800/820 UBA
       * 
       * @param pResponse
       * @param pMessage
       * @throws Exception 
       */
      public  void procesar800820(ObjectMessage pResponse, String pMessage) throws Exception{		   		   	   		   
    	  procesar800820A1(null, pMessage);
		  
    	  // responder al mensaje de eco 800/820 consultando el estado del core
		  Parameters param=Parameters.getInstance();
		  DetailSender ds = new DetailSender(param.getStringValue("torravio.channel"), param.getStringValue("torravio.device")); 
		  String code=null;
			
		  // The echo request gets a generated id and a fixed subsystem "04", transaction "7170"
		  // and type "CON", which overwrite the uba.* values from setearDetailValores.
		  String msgnew=MessageIdGenerator.getInstance().generateId(this.detailPlusIn.getChannel());
		  detailPlusIn.setMessageid(msgnew);
		  detailPlusIn.setSubsystem("04");
		  detailPlusIn.setTransaction("7170");
		  detailPlusIn.setType("CON");
			
		  try{
			  // STATUS_ECHO is sent as "OFF". The reply's own STATUS_ECHO decides the response
			  // code below.
			  detailPlusIn.findFieldByNameCreate("STATUS_ECHO").setValue("OFF");
			  Detail detailPlusOut= ds.send(detailPlusIn);
			  code= detailPlusOut.getResponse().getCode();
			  StringBuffer fieldsPlainOut =new StringBuffer(0);
			  // A reply code other than "0", or an exception, leaves pResponse without a response.
			  if (code.compareTo("0")==0){
				  header.put(sLENMSG, "??");
				  // A 0800 is answered with 0810; anything else parsed here, that is a 0820, is
				  // answered with 0830.
				  if (header.get(sTIPOMSG).toString().compareTo("0800")==0){
			          header.put(sTIPOMSG, "0810");
				  }else{
					  header.put(sTIPOMSG, "0830");
				  }   
				  fieldsPlainOut.setLength(0);
				  fieldsPlainOut.append(header.get(sLENMSG));
			      fieldsPlainOut.append(header.get(sTIPOMSG));
			      // The two bitmaps are fixed values, written regardless of the received ones.
			      bitmaps.put(sBITMAPRIMA1, "8220000002000000");
			      bitmaps.put(sBITMAPRIMA2,"0000000010000000");
			      fieldsPlainOut.append(bitmaps.get(sBITMAPRIMA1));
			      fieldsPlainOut.append(bitmaps.get(sBITMAPRIMA2));
			      fieldsPlainOut.append(transmissionDateTime.get(sTRANSMDATETIME));
			      fieldsPlainOut.append(systemTrace.get(sSYSTEMTRACE));
			      String StatusCore= (String)detailPlusOut.findFieldByName("STATUS_ECHO").getValue();
			      // Field 39 is "00" only when the reply reports STATUS_ECHO "ON". Otherwise
			      // FIN012 is passed, which searchCodeError maps to "80".
			      if ((StatusCore.compareTo("ON")==0)&&(code.compareTo("0")==0))
				      procField39OutPut("0", 2);
			      else
			    	  procField39OutPut("FIN012", 2);
		          fieldsPlainOut.append(responseFields.get(sRESPONSECODE));
		          fieldsPlainOut.append(receivingInstitution.get(sRECEIVEINSTCODE));
		          String NewData = completeHeaderData(fieldsPlainOut.toString());
		          prepareResponse(pResponse, NewData);
			  }   
				
		  }catch(Exception ex){
		         UCILogger.getInstance().throwing(ex);
		  }
      }

      
	/**
	 * Entry point for each received message. It takes the message id for correlation, rebuilds the
	 * request detail from configuration, then dispatches on the four-character type. Types other
	 * than 0200, 0400, 0800 and 0820 are ignored, and true is returned in every case that does not
	 * throw.
	 */
	@Override
    public boolean process(ObjectMessage pResponse, Properties properties) throws Exception 
    {
		 boolean flag =true;	     
		
	     // el id del mensaje MQ se usa como correlacion de la respuesta
	     this.setMsgIDMQ(this.getData().getStringProperty("id"));
	     this.setearDetailValores();      
	     // msgData is the request stored by serializableToMessage; the cast requires it to be a
	     // String.
	     String MessageStr = (String)msgData;
	     // Characters 0–1 are the length prefix, so the type sits at 2–5, the same slice that
	     // procField0 stores as TIPOMSG.
	     String TypeMessage= MessageStr.substring(2,6);
	     
	    
	     // The checks are separate ifs, but the four types are distinct strings, so at most one
	     // handler runs per message.
	     if(TypeMessage.compareTo("0200")==0)
	          procesar200(pResponse, MessageStr);
	     
	     if(TypeMessage.compareTo("0400")==0)
		      procesar400(pResponse, MessageStr);
	     
	     if((TypeMessage.compareTo("0800")==0) ||(TypeMessage.compareTo("0820")==0))
		      procesar800820(pResponse, MessageStr);
	     
	     // The static Parameters reference is cleared after each message. setearDetailValores
	     // reads its own reference, so clearing this one does not reach another message.
	     param=null;
         return flag;
         
	} 
    
	 /**
	  * Sets the response text as the object payload and copies msgIDMQ into both the JMS
	  * correlation id and the "correlation" property. It also sets the fixed device UBKOUT and the
	  * RESPONSE send type. srcServer and srcChannel come from the ProcessMessage base, and
	  * pResponse must be non-null.
	  */
	 private void prepareResponse(ObjectMessage pResponse, Serializable pData)
	    		throws Exception{  		
	    	pResponse.setObject(pData);
	        pResponse.setJMSCorrelationID(this.getMsgIDMQ());
	        pResponse.setStringProperty("correlation",this.getMsgIDMQ());
	        pResponse.setStringProperty("SERVER", srcServer);
	        pResponse.setStringProperty("CHANNEL", srcChannel);
	        pResponse.setStringProperty("DISPOSITIVO", "UBKOUT");
	        pResponse.setStringProperty("MESSAGE_TYPE",SendType.RESPONSE.getCode());
	        
	 }
    
	 
	
	/**
	 * Returns null; responses are set directly on the ObjectMessage by prepareResponse.
	 */
	@Override
    public Message getMessage()
    throws Exception 
    {
		return null;
    }
    
	/**
	 * Stores the request as msgData, where process and getIdentifier read it, and returns null
	 * instead of a Message.
	 */
	@Override
    public Message serializableToMessage(Serializable pResponse, String pChannel, String pDevice, Serializable pRequest)
                                                                                                                          throws Exception {
        msgData = pRequest;
        return null;
        
    }
    
	/**
	 * Convertir String hexadecimal a bits <br>
	 * Los caracteres que no son hexadecimales en mayuscula se ignoran
	 * @param pSerie
	 * @return
	 */
	public static String hexaToBit(String pSerie) {
		// Expands each uppercase hex digit to four bits by table lookup and skips every other
		// character. "F0" gives "11110000", while "a1" gives only "0001" because the lowercase a
		// is dropped.
		String s = "";
		HashMap<String, String> nHex = new HashMap<String, String>(0);
		nHex.put("0", "0000");
		nHex.put("1", "0001");
		nHex.put("2", "0010");
		nHex.put("3", "0011");
		nHex.put("4", "0100");
		nHex.put("5", "0101");
		nHex.put("6", "0110");
		nHex.put("7", "0111");
		nHex.put("8", "1000");
		nHex.put("9", "1001");
		nHex.put("A", "1010");
		nHex.put("B", "1011");
		nHex.put("C", "1100");
		nHex.put("D", "1101");
		nHex.put("E", "1110");
		nHex.put("F", "1111");
		
		for (int i = 0; i < pSerie.length(); i++) {
			String car = String.valueOf(pSerie.charAt(i));
			boolean resp=nHex.containsKey(car);
			if (resp)
				s = s + nHex.get(car);
		}
		return s;
	}	
	
	/**
	 * Checks the six-character process code in three two-character parts: transaction type, source
	 * account type and destination account type. Only when all three are known does it return the
	 * mapa1 value, whose first character becomes ffinan and the other four the transaction code.
	 * For example "401020" gives "27101", so ffinan is "2" and the transaction is "7101". A code
	 * shorter than six characters throws StringIndexOutOfBoundsException.
	 */
	private static String searchTransas(String pTransa){
		Map<String, String> mapa1 = new HashMap<String, String>();
		Map<String, String> mapa2 = new HashMap<String, String>();
		Map<String, String> mapa3 = new HashMap<String, String>();
		
		/*tipo de transaccion = field3 posiciones 1 y 2*/
		mapa1.put("01","17100");
		mapa1.put("31","17110");
		mapa1.put("40","27101");
		mapa1.put("98","17124");
		mapa1.put("93","17122");
		mapa1.put("89","17123");
		mapa1.put("39","17121");
		mapa1.put("91","17120");
		mapa1.put("97","17125");
		mapa1.put("99","17126");
		mapa1.put("48","17127");
		mapa1.put("00","17128");
		
		
		/*tipo de cuenta origen = field3 posiciones 3 y 4*/
		mapa2.put("00","00");
		mapa2.put("10","10");
		mapa2.put("20","20");
		mapa2.put("30","30");
		mapa2.put("38","38");
		mapa2.put("40","40");
		mapa2.put("50","50");
		mapa2.put("90","90");
		
		/*tipo de cuenta destino = field3 posiciones 5 y 6*/
		mapa3.put("00","00");
		mapa3.put("10","10");
		mapa3.put("20","20");
		mapa3.put("30","30");
		mapa3.put("38","38");
		mapa3.put("40","40");
		mapa3.put("50","50");
		mapa3.put("90","90");	
		mapa3.put("99","99");	
		
		// Any unknown part gives null. "99" is accepted as a destination account type but not as a
		// source.
		if ((mapa1.get(pTransa.substring(0,2))==null)||(mapa2.get(pTransa.substring(2,4))==null)||(mapa3.get(pTransa.substring(4,6))==null))
			return null;
		else
			return mapa1.get(pTransa.substring(0,2));
	}

	/**
	 * buscar el codigo de error de uba de acuerdo a la respuesta del banco torravio
	 * @param code
	 * @return
	 */
	public static String searchCodeError(String code){
		// Maps a reply code to a two-character response code by exact match. "0" gives "00",
		// "DVI004" gives "51", and several DVI codes share "79". Any code not listed, including
		// null (HashMap allows the lookup), gives "99".
		String CodeUba  = null;
		HashMap<String, String> ErrorCodeFS = new HashMap<>();
		ErrorCodeFS.put("0","00");
		ErrorCodeFS.put("XX1","11");
		ErrorCodeFS.put("XX2","12");
		ErrorCodeFS.put("XX3","14");
		ErrorCodeFS.put("XX4","28");
		ErrorCodeFS.put("XX5","30");
		ErrorCodeFS.put("XX6","33");
		ErrorCodeFS.put("XX7","34");
		ErrorCodeFS.put("XX8","35");
		ErrorCodeFS.put("XX9","38");
		ErrorCodeFS.put("XX10","41");
		ErrorCodeFS.put("XX11","42");
		ErrorCodeFS.put("XX12","43");
		ErrorCodeFS.put("DVI004","51");
		ErrorCodeFS.put("XX13","56");
		ErrorCodeFS.put("XX14","57");
		ErrorCodeFS.put("XX15","61");
		ErrorCodeFS.put("XX16","62");
		ErrorCodeFS.put("XX17","67");
		ErrorCodeFS.put("XX18","76");
		ErrorCodeFS.put("XX19","78");
		ErrorCodeFS.put("DVI001","79");
		ErrorCodeFS.put("DVI002","79");
		ErrorCodeFS.put("DVI003","79");
		ErrorCodeFS.put("DVI011","79");
		ErrorCodeFS.put("DVI118","79");
		ErrorCodeFS.put("DVI252","81");
		ErrorCodeFS.put("FIN012","80");
		
		ErrorCodeFS.put("XX20","81");
		
		if (ErrorCodeFS.containsKey(code))
			CodeUba=ErrorCodeFS.get(code);
		else
			CodeUba="99";

		return CodeUba;
		
	}
	
	/**
	 * Procesar field 0
	 * @param pMsg
	 * @return
	 */
	public static Map<Object,Object> procField0(String pMsg){
	   // Splits off the header. Only the character at position 1 is kept as LENMSG, positions 2–5
	   // are the type, and the rest is passed on. LENMSG is never used to measure anything; the
	   // builders overwrite it with "??".
	   Map<Object,Object>fields=new HashMap<>();
	   fields.put(sLENMSG, pMsg.substring(1, 2));
	   fields.put(sTIPOMSG, pMsg.substring(2, 6));
	   fields.put(sNEWSTR, pMsg.substring(6));
	   return fields;
	}
	
	/**
	 * Procesar field 1
	 * @param pMsg
	 * @return
	 */
	public static Map<Object,Object> procField1(String pMsg){
	   	// Takes the two bitmaps as 16-character text each, 32 characters in all, without decoding
	   	// them.
	   	Map<Object,Object>fields=new HashMap<>();
		fields.put(sBITMAPRIMA1, pMsg.substring(0, 16));
		fields.put(sBITMAPRIMA2, pMsg.substring(16, 32));
		fields.put(sNEWSTR, pMsg.substring(32));
	    return fields;
	}
	
	/**
	 * Obtener la longitud de un campo variable (prefijo de dos digitos)
	 * @param pMsg
	 * @return
	 */
	private static int fieldLength(String pMsg){
		// Reads a two-digit decimal length prefix and checks that the prefix plus that many
		// characters fit in pMsg. "16" followed by at least 16 characters gives 16, and the caller
		// consumes 18. A non-digit prefix or a length running past the end throws
		// IllegalArgumentException; input shorter than two characters throws
		// StringIndexOutOfBoundsException from substring.
		String prefix = pMsg.substring(0, 2);
		char c0 = prefix.charAt(0);
		char c1 = prefix.charAt(1);
		if (c0 < '0' || c0 > '9' || c1 < '0' || c1 > '9')
			throw new IllegalArgumentException("Longitud de campo invalida: " + prefix);
		int len = Integer.parseInt(prefix);
		if (len + 2 > pMsg.length())
			throw new IllegalArgumentException("Longitud de campo excede el mensaje: " + prefix);
		return len;
	}
	
	/**
	 * Procesar field 2
	 * @param pMsg
	 * @return
	 */
    public static Map<Object,Object> procField2(String pMsg){
    	// Keeps the field with its prefix as PRIMAACCOUNT, for echoing in responses, and without
    	// it as PRIMAACCOUNTNUMBER, for the card number fields.
    	Map<Object,Object>fields=new HashMap<>();
    	int LenData = fieldLength(pMsg);
    	// + 2 por la longitud del campo 
        String Data = pMsg.substring(0, LenData +2);
        fields.put(sPRIMAACCOUNT, Data);
        fields.put(sPRIMAACCOUNTNUMBER, Data.substring(2));
        pMsg = pMsg.substring(LenData +2);
        fields.put(sNEWSTR, pMsg);
        return fields;
    }
    
    
    /**
     * Procesar field 3
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField3(String pMsg){
    	// The six-character process code; searchTransas reads it as three two-character parts.
    	Map<Object,Object>fields=new HashMap<>();
        fields.put(sPROCESSCODE, pMsg.substring(0, 6));
        fields.put(sNEWSTR, pMsg.substring(6));
        return fields;
    }
    
    /**
     * Procesar field 4
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField4(String pMsg){
    	// Stores the 12-digit amount both raw and, through transforImport, as formatted text. A
    	// formatting failure is only logged, so AMOUNTTRANSAFORMAT is left out of the map while
    	// parsing continues.
    	Map<Object,Object>fields=new HashMap<>();
        fields.put(sAMOUNTTRANSA, pMsg.substring(0, 12));
        fields.put(sNEWSTR, pMsg.substring(12));
        
        String ImporteTransa = pMsg.substring(0, 12);
        try{
        	ImporteTransa = transforImport(ImporteTransa);
        	fields.put(sAMOUNTTRANSAFORMAT, ImporteTransa);
        }catch(Exception e){
        	UCILogger.getInstance().throwing(e);
        }
        
     	return fields;
    }
    
    /**
     * Procesar field 5
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField5(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        fields.put(sAMOUNTSETTLE, pMsg.substring(0, 12));
        fields.put(sNEWSTR, pMsg.substring(12));
        return fields;
    }
    
    /**
     * Procesar field 6
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField6(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        fields.put("AMOUNTCARDSETTLE", pMsg.substring(0, 12));
        fields.put(sNEWSTR, pMsg.substring(12));
        return fields;
    }
    
    /**
     * Procesar field 7
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField7(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        // Field 7 is 10 characters; formatConceptsInput uses it for three separate date fields.
        fields.put(sTRANSMDATETIME, pMsg.substring(0, 10));
        fields.put(sNEWSTR, pMsg.substring(10));
        return fields;
    }    
    
    /**
     * Procesar field 9, saltando el field 8
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField9(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        fields.put(sCONVRATESETTLE, pMsg.substring(0, 8));
        fields.put(sNEWSTR, pMsg.substring(8));
        return fields;
    }  
    
    /**
     * Procesar field 10
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField10(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        fields.put("CONVRATECARD", pMsg.substring(0, 8));
        fields.put(sNEWSTR, pMsg.substring(8));
        return fields;
    }  
    
    /**
     * Procesar field 11
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField11(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        fields.put(sSYSTEMTRACE, pMsg.substring(0, 6));
        fields.put(sNEWSTR, pMsg.substring(6));
        return fields;
    } 
    
    /**
     * Procesar field 12
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField12(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        fields.put("TIMELOCALTRANS", pMsg.substring(0, 6));
        fields.put(sNEWSTR, pMsg.substring(6));
        return fields;
    } 
    
    /**
     * Procesar field 13
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField13(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        // Four characters; procesar200 appends it last when building the message id.
        fields.put("DATELOCALTRANS", pMsg.substring(0, 4));
        fields.put(sNEWSTR, pMsg.substring(4));
        return fields;
    } 
    
    /**
     * Procesar field 14
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField14(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        fields.put("DATEEXPIRATION", pMsg.substring(0, 4));
        fields.put(sNEWSTR, pMsg.substring(4));
        return fields;
    } 
    
    /**
     * Procesar field 15
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField15(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        fields.put("DATESETTLEMENT", pMsg.substring(0, 4));
        fields.put(sNEWSTR, pMsg.substring(4));
        return fields;
    } 
    
    /**
     * Procesar field 16
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField16(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        fields.put("DATECONVERSION", pMsg.substring(0, 4));
        fields.put(sNEWSTR, pMsg.substring(4));
        return fields;
    } 
    
    /**
     * Procesar field 17
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField17(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        fields.put("DATECAPTURE", pMsg.substring(0, 4));
        fields.put(sNEWSTR, pMsg.substring(4));
        return fields;
    } 
    
    /**
     * Procesar field 18
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField18(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        fields.put("MERCHANTTYPE", pMsg.substring(0, 4));
        fields.put(sNEWSTR, pMsg.substring(4));
        return fields;
    } 
    
    /**
     * Procesar field 22
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField22(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        // Three characters; formatConceptsInput sends it as SPOSMODO.
        fields.put("POINTSERVICENTRY", pMsg.substring(0, 3));
        fields.put(sNEWSTR, pMsg.substring(3));
        return fields;
    } 
    
    /**
     * Procesar field 24
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField24(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        fields.put("NETWORKIDENTIFIER", pMsg.substring(0, 3));
        fields.put(sNEWSTR, pMsg.substring(3));
        return fields;
    } 
    
    /**
     * Procesar field 25
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField25(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        fields.put(sPOINTSERVICCODE, pMsg.substring(0, 2));
        fields.put(sNEWSTR, pMsg.substring(2));
        return fields;
    } 
    
    /**
     * Procesar field 29, saltando field 26, 27 y 28
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField29(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        // Fields 29 and 31 are both taken as nine fixed characters.
        fields.put("AMOUNTSETTLETRANSA", pMsg.substring(0, 9));
        fields.put(sNEWSTR, pMsg.substring(9));
        return fields;
    } 
    
    /**
     * Procesar field 31, saltando el field 30
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField31(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        fields.put("AMOUNTSETTLEPROCES", pMsg.substring(0, 9));
        fields.put(sNEWSTR, pMsg.substring(9));
        return fields;
    } 
    
    /**
     * Procesar field 32
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField32(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
    	// Same prefixed layout as field 2. ACQUIRINGINSTICODE keeps the prefix for the 0410 echo,
    	// and ACQUIRING drops it for SINSTADQUIR.
    	int LenData = fieldLength(pMsg);
    	// + 2 por la longitud del campo 
        String Data = pMsg.substring(0, LenData +2);
        fields.put("ACQUIRINGINSTICODE", Data);
        fields.put("ACQUIRING", Data.substring(2));
        pMsg = pMsg.substring(LenData +2);
        fields.put(sNEWSTR, pMsg);
        return fields;
    } 
    
    /**
     * Procesar field 35, saltando el field 33 y 34
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField35(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
    	// Stored whole, including its two-digit prefix.
    	int LenData = fieldLength(pMsg);
    	// + 2 por la longitud del campo 
        String Data = pMsg.substring(0, LenData +2);
        fields.put("TRACKDATA", Data);
        pMsg = pMsg.substring(LenData +2);
        fields.put(sNEWSTR, pMsg);
        return fields;
    } 
    
    /**
     * Procesar field 37
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField37(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        // Twelve fixed characters.
        String Data = pMsg.substring(0, 12);
        fields.put("RETRIEVALREFNUMBER", Data);
        pMsg = pMsg.substring(12);
        fields.put(sNEWSTR, pMsg);
        return fields;
    } 
    
    
    /**
     * Procesar field 38
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField38(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        String Data = pMsg.substring(0, 6);
        fields.put("AUTORIZATIONIDENT", Data);
        pMsg = pMsg.substring(6);
        fields.put(sNEWSTR, pMsg);
        return fields;
    } 
    
    /**
     * Procesar field 39 para el mensaje de salida torravio==> uba
     * @param pMsgPer
     * @param flag=1 cuando es procesIn
     * @param flag=2 cuando es processOut
     */
    public void procField39OutPut(String pMsgPer, int flag){
    	// Fills responseFields in either direction. With flag 1 it parses the two-character code
    	// from the front of an incoming message and stores the remainder under NEWSTR for the next
    	// parser. With any other flag it converts a reply code through searchCodeError, for
    	// example "DVI004" to "51".
    	if (flag==1){
    		String Data = pMsgPer.substring(0, 2);
            responseFields.put(sRESPONSECODE, Data);
            pMsgPer = pMsgPer.substring(2);
            responseFields.put(sNEWSTR, pMsgPer);
    	}else{
    		String Idcode=searchCodeError(pMsgPer);
    		responseFields.put(sRESPONSECODE, Idcode);
    	}   		
    } 
    
    /**
     * Procesar field 44 para el mensaje de salida torravio==> uba
     * @param pMsgPer
     */
    public void procField44OutPut(String pMsgPer){
    		// Stores the fixed "00" under ADDIRESPODATA, which the 0210 and 0410 builders append
    		// right after field 39.
    		additionalResponse.put(sADDIRESPODATA, "00");
    } 
    
    /**
     * Procesar field 54 para el mensaje de salida torravio==> uba
     * @param pMsgPer
     */
    public void procField54OutPut(String pMsgPer){
		// Stores field 54 as given. procesar200A4 passes either the 43-character balance text
		// ("040" plus 40) or "000".
		additionalAmounts.put("ADDIAMOUNTS", pMsgPer);
    } 
    
    
    /**
     * Procesar field 41
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField41(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        // Eight fixed characters.
        String Data = pMsg.substring(0, 8);
        fields.put("CARDACCTERMIIDENT", Data);
        pMsg = pMsg.substring(8);
        fields.put(sNEWSTR, pMsg);
        return fields;
    } 
    
    /**
     * Procesar field 42
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField42(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        // Fifteen fixed characters.
        String Data = pMsg.substring(0, 15);
        fields.put("CARDACCIDENTCODE", Data);
        pMsg = pMsg.substring(15);
        fields.put(sNEWSTR, pMsg);
        return fields;
    } 
    
    /**
     * Procesar field 43
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField43(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        // Forty fixed characters, copied unchanged into CARDACCLOCATION and SUBICACION.
        String Data = pMsg.substring(0, 40);
        fields.put(sCARDACCLOCATION, Data);
        pMsg = pMsg.substring(40);
        fields.put(sNEWSTR, pMsg);
        return fields;
    } 
   
    /**
     * Procesar field 49, saltando el field 44, 45, 46, 47, y 48
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField49(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        // Fields 49, 50 and 51 are three characters each.
        String Data = pMsg.substring(0, 3);
        fields.put(sCURRCODETRANSAC, Data);
        pMsg = pMsg.substring(3);
        fields.put(sNEWSTR, pMsg);
        return fields;
    } 
    
    /**
     * Procesar field 50
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField50(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        String Data = pMsg.substring(0, 3);
        fields.put("CURRCODESETTLE", Data);
        pMsg = pMsg.substring(3);
        fields.put(sNEWSTR, pMsg);
        return fields;
    } 
    
    /**
     * Procesar field 51
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField51(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        String Data = pMsg.substring(0, 3);
        fields.put("CURRCODECARDHOL", Data);
        pMsg = pMsg.substring(3);
        fields.put(sNEWSTR, pMsg);
        return fields;
    }  
    
    /**
     * Procesar field 52
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField52(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        // Sixteen characters stored as PINDATAENCRYPT; procesar200A2 passes the value to the
        // detail unchanged.
        String Data = pMsg.substring(0, 16);
        fields.put("PINDATAENCRYPT", Data);
        pMsg = pMsg.substring(16);
        fields.put(sNEWSTR, pMsg);
        return fields;
    } 
    
    /**
     * Procesar field 70
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField70(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        // Three fixed characters.
        String Data = pMsg.substring(0, 3);
        fields.put("NETMANINFCODE", Data);
        pMsg = pMsg.substring(3);
        fields.put(sNEWSTR, pMsg);
        return fields;
    } 
    
    /**
     * Procesar field 90
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField90(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        // Field 90 is 42 characters split at offsets 4, 10, 14, 20 and 31, giving parts of 4, 6,
        // 4, 6, 11 and 11 characters. procesar400 reads the first four parts for the reversal id
        // and the 11-character AAAA part when rebuilding field 90.
        String Data = pMsg.substring(0, 42);
        fields.put("ORIGINALDATAELEM", Data);
        fields.put("MMMM", Data.subSequence(0, 4));
        fields.put("TTTTTT", Data.subSequence(4, 10));
        fields.put("MMDD", Data.subSequence(10, 14));
        fields.put("HHMMSS", Data.subSequence(14, 20));
        fields.put("AAAA", Data.subSequence(20, 31));
        fields.put("FFFF", Data.subSequence(31, 42));
        pMsg = pMsg.substring(42);
        fields.put(sNEWSTR, pMsg);
        return fields;
    } 
    
    /**
     * Procesar field 95
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField95(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        // Forty-two fixed characters, stored whole.
        String Data = pMsg.substring(0, 42);
        fields.put("REPLACEAMOUNT", Data);
        pMsg = pMsg.substring(42);
        fields.put(sNEWSTR, pMsg);
        return fields;
    } 
    
    /**
     * Procesar field 98
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField98(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
        // Twenty-five fixed characters.
        String Data = pMsg.substring(0, 25);
        fields.put("PAYYE", Data);
        pMsg = pMsg.substring(25);
        fields.put(sNEWSTR, pMsg);
        return fields;
    } 
    
    /**
     * Procesar field 100
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField100(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
    	// Prefixed like field 2. RECEIVEINSTCODE keeps the prefix and is echoed at the end of
    	// every response; RECEIVECODE drops it for SINSTEMISORA.
    	int LenData = fieldLength(pMsg);
    	// + 2 por la longitud del campo 
        String Data = pMsg.substring(0, LenData +2);
        fields.put(sRECEIVEINSTCODE, Data);
        fields.put("RECEIVECODE", Data.substring(2));
        pMsg = pMsg.substring(LenData +2);
        fields.put(sNEWSTR, pMsg);
        return fields;
    } 
    
    /**
     * Procesar field 102
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField102(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
    	// After the two-digit prefix the value must hold at least 28 characters: positions 2–15
    	// are the account, 16–26 the BIN part and 27–29 the place. Account and BIN are trimmed;
    	// the place is not. A shorter field throws StringIndexOutOfBoundsException.
    	int LenData = fieldLength(pMsg);
    	// + 2 por la longitud del campo 
        String Data = pMsg.substring(0, LenData +2);
        fields.put("ACCOUNTFULL1", Data);
        fields.put("ACCOUNTLEN1", Data.substring(0, 2));
        fields.put(sACCOUNT1, Data.substring(2,16).trim());
        fields.put("ACCOUNTBIN1", Data.substring(16,27).trim());
        fields.put("ACCOUNTPLACE1", Data.substring(27,30));
        pMsg = pMsg.substring(LenData +2);
        fields.put(sNEWSTR, pMsg);
        return fields;
    } 
    
    /**
     * Procesar field 103
     * @param pMsg
     * @return
     */
    public static Map<Object,Object> procField103(String pMsg){
    	Map<Object,Object>fields=new HashMap<>();
    	// Same layout and length rule as field 102, for the second account.
    	int LenData = fieldLength(pMsg);
    	// + 2 por la longitud del campo 
        String Data = pMsg.substring(0, LenData +2);
        fields.put("ACCOUNTFULL2", Data);
        fields.put("ACCOUNTLEN2", Data.substring(0, 2));
        fields.put(sACCOUNT2, Data.substring(2,16).trim());
        fields.put("ACCOUNTBIN2", Data.substring(16,27).trim());
        fields.put("ACCOUNTPLACE2", Data.substring(27,30));
        pMsg = pMsg.substring(LenData +2);
        fields.put(sNEWSTR, pMsg);
        return fields;
    } 
  
      
    /**
     * Turns a string of digits with two implied decimals into a grouped amount with two decimals.
     * Leading zeros are skipped, the digits before the last two form the integer part, and the
     * last two form the fraction, so "000000012345" gives "123.45". Blank input or all zeros gives
     * "0.00".
     */
    public static String transforImport(String data)
			throws Exception {
		data=data.trim();
		if(data.length()==0)
			return "0.00";
		String formatted = "0.00";
		int j = 0;
		for (int i = 0; i < data.length(); i++) {
	
			char digit = data.charAt(i);
			if (digit == '0') {				
				j = j + 1;				
				continue;
			}
			
			// When one or two significant digits remain, zeros are prepended so that at least
			// three characters follow j. For "000000000005", j is 11, data becomes "00" + data,
			// and the split yields 0 + 0.05, formatted "0.05".
			if(data.substring(j).length() == 1){
				data = "00"+data;
			}
			if(data.substring(j).length() == 2){
				data = "0"+data;
			}

			BigDecimal bd = new BigDecimal(data.substring(j, data.length()-2));
			bd = bd.add(new BigDecimal("0."+data.substring(data.length()-2)));

			// A DecimalFormat built from a pattern uses the default locale's grouping and decimal
			// symbols, and the value passes through double before formatting. importeTransform
			// only strips commas, so it reads this text back only where those symbols are comma
			// and point.
			DecimalFormat df = new DecimalFormat("###,###,###,##0.00");
			
			formatted = df.format(bd.doubleValue());

			// The loop stops at the first non-zero digit, because the BigDecimal split has already
			// used the rest of the string.
			break;
		}
		return formatted;
	}
    
    
    /**
     * formatear un monto BigDecimal a Fill digitos, sin decimales
     * @param data
     * @return
     */
    public static String importeTransform(String data, int Fill){
    	// Removes commas, multiplies by 100 and drops any remaining fraction, then left-pads with
    	// zeros to Fill digits, so "1,234.56" with 12 gives "000000123456". Null gives twelve
    	// zeros whatever Fill is. A result longer than Fill is returned unpadded, and text that is
    	// not a decimal once commas are removed throws NumberFormatException.
    	if (data == null)
    		return "000000000000";
    	
    	data =data.replaceAll(",", "");
    	BigDecimal val=new BigDecimal(data);
    	val=val.multiply(new BigDecimal(100));
    	data=val.toBigInteger().toString();
    	
    	int len1=data.length();
		int resi=Fill-len1;
		String str ="";
		for(int j=0;j<resi;j++)
			str=str+"0";
		data =str+data;
		return data;
    }
    
    /**
     * Replaces the first two characters with a two-byte length of the rest, high byte first. Each
     * byte is built as two hex digits and turned into one char by hexToAscii. For a 302-character
     * input the length is 300, giving 1 and 44, hex "01" and "2c", so the output starts with chars
     * 0x01 and 0x2C.
     */
    private String completeHeaderData(String data)
			throws Exception {

		// longitud del mensaje sin contar los dos bytes iniciales de longitud
		int length = data.substring(2).length();

		int entero = length / 256;
		int rest;
		// For lengths under 256, the low byte is the length itself and the high byte is 0.
		if (length >= 256) {
			rest = length % 256;
		}else {
			rest = length;
		}

		String high = Integer.toHexString(entero);
		if (high.length() == 1)
			high = '0' + high;

		String low = Integer.toHexString(rest);
		if (low.length() == 1)
			low = '0' + low;
		
		high = hexToAscii(high);
		low = hexToAscii(low);
				
		String total =  high + low + data.substring(2);
		imprimirLog(total);
		return total;
	}
    
	private void imprimirLog(String total) throws Exception {
		byte[] defaultBytes = total.getBytes("iso-8859-1");
		for (int k = 0; k < defaultBytes.length; k++) {
		}
	}    
    /**
     * Returns two lowercase hex digits, high nibble first. The masks keep negative bytes in range,
     * so (byte)0xF0 gives "f0".
     */
    public String byteToHex(final byte b){
        final char[] hexDigit = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        final char[] array = {hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f]};
        return new String(array);
      }
    
	/**
	 * Turns each pair of hex digits into the char with that code, so "2c" gives ','. An odd-length
	 * input gets a trailing "0" first.
	 */
	private String hexToAscii(String pHex)
			throws Exception {
		if (pHex.length() % 2 == 1) {
			pHex = pHex + "0";
		}
		String ascii = "";
		for (int i = 0; i < pHex.length(); i = i + 2) {
			String h = pHex.substring(i, i + 2);
			int n = Integer.parseInt(h, 16);
			char c = (char) n;

			ascii = ascii + c;
		}
		return ascii;
	}
    
}
