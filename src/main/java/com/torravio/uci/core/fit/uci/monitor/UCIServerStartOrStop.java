/*
 * Starts or stops the application server at the detail's URL field, depending on the BUTTON field,
 * and reports the result on the detail.
 */
package com.torravio.uci.core.fit.uci.monitor;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.uci.client.UCILogger;

public class UCIServerStartOrStop extends UCIAdmin {

    @Override
    public boolean process() {                
        try {
            String url = (String) detail.findFieldByName("URL").getValue();
            String button = (String) detail.findFieldByName("BUTTON").getValue();
            Manager man = new Manager(url);
            // The two checks are independent: a BUTTON value other than START or STOP, including
            // null, runs neither action yet still reports success with code "0".
            if ("START".equals(button)) {
                man.startServer();
            }
            if ("STOP".equals(button)) {
                man.stopServer();
            }
            GeneralResponse gr = new GeneralResponse("0");  
            gr.setUserMessage("TRANSACCION REALIZADA CORRECTAMENTE");
            detail.setResponse(gr);                   
            return true;
                
        } catch (Exception e) {
            // Any failure, including a field value that is not a String, becomes the response and
            // is logged, and process returns false.
            ExceptionHandler eh = new ExceptionHandler(e, "");
            detail.setResponse(eh.manage());
            UCILogger.getInstance().throwing(e);
            return false;
        }
    }

}
