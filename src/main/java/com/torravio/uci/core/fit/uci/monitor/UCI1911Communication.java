/*
 * Sends a transaction frame over a UCI channel and records the outcome on the detail's response.
 * process first builds the frame through setFrame and fillzeros. It then writes the frame, reads
 * and logs the reply, writes answerFrame and closes the connection. Success sets a fixed user
 * message and returns true. Any exception becomes the response through ExceptionHandler, and
 * process returns false.
 */
package com.torravio.uci.core.fit.uci.monitor;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.core.fit.uci.DetailProcess;

public class UCI1911Communication extends DetailProcess {
    private String frame1 = "";
    private String frame2 = "";
    private String frame22 = "";    
    private String frame3 = "";    
    /**
     * Null until setFrame runs, which process calls before the first write.
     */
    private String frame;    
    private String answerFrame="";

    public boolean process() {
        UCILogger.getInstance().info("+++++++++++++++++++++++++++++===========  ENTRA");
        try {
        RouteToUCI1 uci1=new RouteToUCI1();
        	setFrame();
        	uci1.writeToChannel(frame);    
            String answer=uci1.readFromChannel();
            UCILogger.getInstance().warning(""+answer);
            uci1.writeToChannel(answerFrame);
            uci1.closeConnection();
            GeneralResponse gr = new GeneralResponse("");
            gr.setUserMessage("TRANSACCION REALIZADA CORRECTAMENTE");
            detail.setResponse(gr);
            return true;
        } catch (Exception e) {
            ExceptionHandler eh = new ExceptionHandler(e, "");
            detail.setResponse(eh.manage());
                UCILogger.getInstance().throwing(e);
            return false;
        }
    }
    private void setFrame() throws Exception{
        String card=(String)detail.findFieldByName("TARJETA").getValue();
        // The TARJETA value is inserted twice, once after frame1 and once after frame2, and the
        // zero-padded VALOR follows frame22.
        frame=frame1+card+frame2+card+frame22+fillzeros((String)detail.findFieldByName("VALOR").getValue())+frame3;
    }
    private String fillzeros(String val)
    {
        if (val.indexOf('.') != -1) {
            if (val.indexOf('.') == val.length() - 2) {
                val += "";
            }
            val = val.replace("", "");
        } else {
            val += "";
        }
        // Left-pads with zeros to at least eight characters, so "1250" becomes "00001250"; a
        // longer value passes through unchanged.
        while (val.length() < 8) {
            val = "0" + val;
        }
    	return val;
    }
}
