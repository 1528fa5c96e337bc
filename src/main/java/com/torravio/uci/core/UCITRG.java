/*
 * Handles messages raised by a database trigger by sending a fixed Detail to the backend and
 * answering with its error XML. process builds the Detail with prepareDetail and sends it through
 * a DetailSender configured from torravio.channel and torravio.device. On any failure it records
 * the handled exception as the Detail's response. A reply is written in both cases; only the
 * return value tells success from failure.
 */
package com.torravio.uci.core;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.management.Detail;
import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.DetailSender;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.ObjectMessage;

import org.apache.commons.configuration.Configuration;

public class UCITRG extends ProcessMessage {

    public String getIdentifier() throws Exception {
        try {
            String msg = (String) msgData;
            // The substring starts at the opening tag, so the tag stays in the result: for
            // "x<MSG>12</MSG>" it yields "<MSG>12".
            return msg.substring(msg.indexOf("<MSG>"), msg.indexOf("</MSG>"));
        } catch (Exception e) {
            UCILogger.getInstance().warning("No se pudo obener el ID del mensaje: " + e.getMessage());
            return Thread.currentThread().getName();
        }
    }

    public boolean process(ObjectMessage pResponse, Properties pProperties) throws Exception {
        Detail detail = prepareDetail();
        boolean successful = true;

        try {
            UCILogger.getInstance().info("Mensaje recibido desde un trigger de base de datos");

            Configuration config = Parameters.getConfig();

            DetailSender ds = new DetailSender(config.getString("torravio.channel"),
                    config.getString("torravio.device"));

            detail = ds.send(detail);
        } catch (Exception e) {
            UCILogger.getInstance().severe("Errores al procesar el pedido desde un trigger de base de datos: " + e.getMessage());

            ExceptionHandler eh = new ExceptionHandler(e, "es");
            detail.setResponse(eh.manage());
            successful = false;
        }

        prepareResponse(pResponse, detail.toErrorXml());

        return successful;
    }

    private void prepareResponse(ObjectMessage pResponse, Serializable pData) throws Exception {
        pResponse.setObject(pData);
        pResponse.setStringProperty("SERVER", srcServer);
        pResponse.setStringProperty("CHANNEL", srcChannel);
        pResponse.setStringProperty("DISPOSITIVO", srcDevice);
        pResponse.setStringProperty("MESSAGE_TYPE", SendType.RESPONSE.getCode());
    }

    /**
     * Subsystem, transaction, version, user and role are constants, so every trigger message
     * produces the same request.
     */
    private Detail prepareDetail() {
        Detail detail = new Detail();

        detail.setSubsystem("01");
        detail.setTransaction("0003");
        detail.setVersion("01");
        detail.setUser("SomeUser");
        detail.setRole(1);

        return detail;
    }

    public Message getMessage() throws Exception {
        return null;
    }

    public Message serializableToMessage(Serializable pResponse, String pChannel, String pDevice, Serializable pRequest) throws Exception {
        return null;
    }

    public String getMessageType(Serializable pMessage) throws Exception {
        return null;
    }
}
