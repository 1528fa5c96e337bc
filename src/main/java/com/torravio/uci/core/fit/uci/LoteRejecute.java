/*
 * Re-runs a message lot identified by the NUMEROLOTE and FECHALOTE fields of the detail. When
 * AUTOMATICO is "1", processLote rebuilds the detail with a single pending TLOTEMENSAJES record
 * for that key and runs LoteProcess on it, so the lot is started again through the normal path.
 * Otherwise only the key fields are read and checked. The final response is a code "0" success
 * unless LoteProcess reported an error or a step threw.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.BeanManager;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.lote.TmessageloteKey;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.UCIException;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class LoteRejecute extends LoteExecute
{

   public boolean process()
    {
      try {
            Detail pDetail=this.detail;
            String auto=this.getValue("AUTOMATICO");
            UCILogger.getInstance().info("Lote Automatico "+auto);
            // Both key fields are read before the AUTOMATICO check, so a missing lot number or
            // date fails the call with UCIERR even when nothing will be run.
            Integer nLote=this.getNumLote("NUMEROLOTE");
            Date dLote=this.getFechaLote("FECHALOTE");
            TmessageloteKey loteKey=new TmessageloteKey(dLote,nLote);
            if(auto!=null && auto.compareTo("1")==0){
            	this.detail=processLote(pDetail,loteKey);
            	// A failed LoteProcess keeps its error response in the detail.
            	if(this.detail.getResponse().getCode().compareTo("0")!=0){
            		return false;
            	}
            }
            // This success response replaces LoteProcess's own success response.
            GeneralResponse resp=new GeneralResponse("0");
            resp.setUserMessage("TRANSACCION REALIZADA CORRECTAMENTE");
            this.detail.setResponse(resp);
            return true; 
         }catch(Exception e){
            UCILogger.getInstance().throwing(e);
        	ExceptionHandler eh=new ExceptionHandler(e,"es");
    		this.detail.setResponse(eh.manage());
            return false;
         }
   }
   
    /**
     * Dates arrive as text in day-month-four-digit-year order; text in another shape makes parse
     * throw, which process turns into an error response.
     */
    private java.sql.Date getFechaLote(String pField) throws Exception{
        Object date=this.detail.findFieldByNameCreate(pField).getValue();
        if(date==null)
	    	throw new UCIException("UCIERR","ERROR AL OBTENER EL CAMPO "+pField);
        SimpleDateFormat sdf2=new SimpleDateFormat("dd-MM-yyyy");
        return new java.sql.Date(sdf2.parse(date.toString()).getTime());
    } 
    
    private Integer getNumLote(String pField) throws Exception{
        Object value=this.detail.findFieldByNameCreate(pField).getValue();
        if(value==null)
	    	throw new UCIException("UCIERR","ERROR AL OBTENER EL CAMPO "+pField);
        return (Integer)BeanManager.convertObject(value,Integer.class);
    } 

    
    private Detail processLote(Detail pDetail,TmessageloteKey pKey) throws Exception{
    	//Preparando el consumo del LoteProcess
    	pDetail.removeTables();
    	LoteProcess lprocess=new LoteProcess();
        Table t=new Table("TLOTEMENSAJES","TLOTEMENSAJES");
        Record rec=new Record();
        t.addRecord(rec);
        rec.addField(new Field("FECHALOTE",pKey.getFechalote()));
        rec.addField(new Field("NUMEROLOTE",pKey.getNumerolote()));
        // Status "P" is what makes LoteProcess pick this record up.
        rec.addField(new Field("ESTATUS","P"));
        pDetail.addTable(t);
        lprocess.setDetail(pDetail);
        // The outcome is read from the detail response by process().
        lprocess.process();
        return lprocess.getDetail();
    }	
}
