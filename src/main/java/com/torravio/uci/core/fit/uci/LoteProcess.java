/*
 * Starts processing of the message lots listed in the detail's TLOTEMENSAJES table. Each record
 * whose ESTATUS is "P" is switched to "E" in the table. Its Tmessagelote row is loaded by lot date
 * and number, handed with the detail to a LoteProcessor that is started, and then saved with
 * status "E". The outcome is reported through the detail's response and the boolean return value.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.lote.Tmessagelote;
import com.torravio.hb.persistence.lote.TmessageloteKey;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.core.fit.uci.lote.LoteProcessor;

import java.sql.Date;

import org.apache.log4j.Logger;

public class LoteProcess extends DetailProcess
{
   private static final Logger LOG=TorravioLogger.getLogger();
   @Override
    public boolean process()
    {
        Detail pDetail=this.detail;
         // Without this table there is nothing to start, so the UCIERR response below is set and
         // false is returned.
         Table tab=this.detail.findTableByName("TLOTEMENSAJES");
         UCILogger.getInstance().info("Tabla de lotes "+tab);
         if(tab!=null){
            try {
            	for(Record rec:tab.getRecords()){
                    Date flote=(Date)BeanManager.convertObject(rec.findFieldByName("FECHALOTE").getValue(),Date.class);
                    Integer nLote=(Integer)BeanManager.convertObject(rec.findFieldByName("NUMEROLOTE").getValue(),Integer.class);
                    String status=(String)rec.findFieldByName("ESTATUS").getValue();
                    UCILogger.getInstance().info("Datos del lote "+flote+" "+nLote+" "+status);
                    // Only pending lots with status "P" are started; any other status, including
                    // null, skips the record.
                    if(!"P".equals(status))
                        continue;
                    UCILogger.getInstance().info("Procesa el lote "+flote+" "+nLote+" "+status);
                    rec.findFieldByName("ESTATUS").setValue("E");
                    TmessageloteKey key=new TmessageloteKey(flote,nLote);
                    Tmessagelote lote=(Tmessagelote)Helper.getBean(Tmessagelote.class,key);
                    LoteProcessor lp=new LoteProcessor(lote,pDetail);
                    lp.start();
                    lote.setEstatus("E");
                    Helper.update(lote);
                }
            	// This is set even when no record was pending, so an empty or fully skipped table
            	// still reports code "0".
            	pDetail.setResponse(new GeneralResponse("0","LOTE INICIADO"));
	        	return true;
	         } catch(Exception e){
	             LOG.error(e);
	             ExceptionHandler eh=new ExceptionHandler(e,"es");
	             pDetail.setResponse(eh.manage());
	             return false;
	         }
         } else{
            pDetail.setResponse(new GeneralResponse("UCIERR","NO SE TIENE REFERENCIA AL LOTE"));
        	 return false;
         }
    }
}
