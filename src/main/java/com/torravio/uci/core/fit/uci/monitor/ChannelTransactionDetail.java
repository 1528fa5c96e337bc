/*
 * Reads the stored messages of one channel transaction, keyed by channel, accounting date and
 * message number. Each message's raw text, structure code and a parsed, printed rendering are
 * returned in table TCONSULTAREPORTEPARAMETROS. The first record of that table is the template
 * that receives the values.
 */
package com.torravio.uci.core.fit.uci.monitor;

import com.torravio.common.BeanManager;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.uci.Ttransactionchanneldetail;
import com.torravio.uci.client.UCILogger;

import java.lang.reflect.Constructor;
import java.sql.Clob;
import java.sql.Date;
import java.util.List;

public class ChannelTransactionDetail extends UCIAdmin {

	private static final String HQL_TRANSACTION_DETAIL="FROM com.torravio.hb.persistence.uci.Ttransactionchanneldetail TD "+
	"WHERE TD.pk.ccanal = :channel AND " +
			"TD.pk.fcontable = :date AND " +
			"TD.pk.numeromensaje = :message"; 
		
	@SuppressWarnings("unchecked")
	@Override
	public boolean process() {
		
		GeneralResponse gr = new GeneralResponse("0");
		gr.setUserMessage("TRANSACCION REALIZADA CORRECTAMENTE");
		
		String channel = (String) detail.findFieldByName("CANAL").getValue();
		String fcontable = (String) detail.findFieldByName("FECHA").getValue();
		String message = (String) detail.findFieldByName("MENSAJE").getValue();
		

		// The first record is kept before the table is cleared and is then refilled with the
		// results, so its field layout decides where values land.
		Table table = detail.findTableByName("TCONSULTAREPORTEPARAMETROS");
		Record record = table.findRecordByNumber(0);
		table.clearRecords();
		List<Ttransactionchanneldetail> ttransactionchanneldetail = null;
		try{
		// FECHA arrives as a string and is converted to java.sql.Date; a conversion or query
		// failure ends with an error response and false.
		Date date = (Date) BeanManager.convertObject(fcontable, Date.class);	
		ttransactionchanneldetail = getMessage(channel,date,message);
		}catch(Exception e){
			UCILogger.getInstance().throwing(e);
			detail.setResponse(new ExceptionHandler(e, "es").manage());
			return false;
		}
		if(ttransactionchanneldetail != null){
			int i = 0;
			Clob trama = null;
			// Each row writes three consecutive fields of the same record: row 0 uses fields 0 to
			// 2 and row 1 uses fields 3 to 5. That record is added once per row, so it needs three
			// fields per returned row.
			for (Ttransactionchanneldetail channelDetail : ttransactionchanneldetail) {				
				record.getFields().get(i + 1).setValue(channelDetail.getCestructura());
				trama = channelDetail.getMensaje();
				try {
				// Clob positions start at 1, so this reads the whole text. A read or parse failure
				// is only logged, and the row keeps whatever was already set.
				record.getFields().get(i).setValue(trama.getSubString(1, (int) trama.length()));
				record.getFields().get(i + 2).setValue(getSerializeMessage(channel,trama.getSubString(1, (int) trama.length()), channelDetail.getCestructura()));
				} catch(Exception e){
					UCILogger.getInstance().throwing(e);
				}
								
				table.addRecord(record);
				i = i + 3;
			}
		}
		// Success is reported even when no rows were found.
		detail.setResponse(gr);
		return true;
	}
	
	/**
	 * Obtiene el mensaje partiendo del canal, la fecha contable
	 * y el numero del mensaje
	 * @param channel
	 * @param date
	 * @param message
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<Ttransactionchanneldetail> getMessage(String channel,Date date ,String message){
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_TRANSACTION_DETAIL);
		utilHB.setString("channel", channel);
		utilHB.setDate("date", date);
		utilHB.setString("message", message);
		return utilHB.getList();
	}
	
	/**
	 * 
	 * @param channel
	 * @param trama
	 * @param structure
	 * @return
	 * @throws Exception
	 */
	private String getSerializeMessage(String channel,String trama,String structure) throws Exception{
		// The parser class name comes from Parser.getParser for the channel; the class is built
		// with the structure code, parses the text and prints it. Errors inside the try return
		// null, while a failure of the lookup itself propagates to the caller.
		Parser parser = Parser.getParser(channel);
		try{
			Class classParser = Class.forName(parser.getParser());
			Class[] parameter = new Class[] { String.class };
			Constructor constructor = classParser.getConstructor(parameter);
			Object[] values = new Object[] { structure };
			com.torravio.uci.core.transform.parser.Parser p = (com.torravio.uci.core.transform.parser.Parser) constructor.newInstance(values);
			p.parse(trama);
			return p.print();
		}catch(Exception e){
			UCILogger.getInstance().throwing(e);
		}
		return null;
	}

}
