/*
 * Finalises the detail's response: a missing response becomes code "0", any code "0" response gets
 * the standard success user message, and other codes pass through unchanged; process always
 * returns true.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;

public class ResponseManager extends DetailProcess
{
    public boolean process()
    {
        Detail pDetail=this.getDetail();
        pDetail.setResponse(this.getOk(pDetail));
        this.setDetail(pDetail);
        return true;
    }
    
    private GeneralResponse getOk(Detail pDetail){
       GeneralResponse gr=pDetail.getResponse();
       if(gr==null)
         gr=new GeneralResponse("0");
       if(gr.getCode().compareTo("0")== 0){
         gr.setUserMessage("TRANSACCION REALIZADA CORRECTAMENTE");
       }
       return gr;	
    }

}
