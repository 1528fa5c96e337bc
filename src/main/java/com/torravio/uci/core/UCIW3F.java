/*
 * Forwards Detail requests to the backend and replies with the Detail it returns. Legacy
 * transactions first go through FitLegacyMapper, which can answer on its own. Otherwise the Detail
 * gets this processor's channel name and "W3F" as _REAL_CHANNEL, then a DetailSender built from
 * the torravio channel and device settings sends it.
 */
package com.torravio.uci.core;

import com.torravio.common.MessageIdGenerator;
import com.torravio.dto.management.Detail;
import com.torravio.interfaces.common.LegacyHelper;
import com.torravio.interfaces.mapping.FitLegacyMapper;
import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.DetailSender;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.ObjectMessage;

import org.apache.commons.configuration.Configuration;

public class UCIW3F extends ProcessMessage {

    public String getIdentifier() throws Exception {
        if (msgData instanceof Detail) {
            Detail detail = (Detail) msgData;

            return detail.getMessageId();
        } else {
            // Non-Detail payloads get a freshly generated id keyed "W3F".
            return MessageIdGenerator.getInstance().generateId("W3F");
        }
    }

    public boolean process(ObjectMessage pResponse, Properties pProperties)
        throws Exception {
        // Only Detail objects are accepted; any other payload returns false with no response
        // written.
        if (!(msgData instanceof Detail)) {
            return false;
        }

        Detail dt = (Detail) msgData;

        if (LegacyHelper.isLegacyProcess(dt)) {
            FitLegacyMapper uciLegacy = new FitLegacyMapper();
            dt = uciLegacy.process(dt);

            // A non-"0" legacy response code, or a legacy-only transaction, ends processing with
            // the legacy result as the reply.
            if (((dt.getResponse() != null) &&
                    !"0".equals(dt.getResponse().getCode())) ||
                    LegacyHelper.isLegacyOnly(dt)) {
                prepareResponse(pResponse, dt);
                return true;
            }
        }

        Configuration config = Parameters.getConfig();
        // The channel is overwritten with this processor's name. _REAL_CHANNEL below is always set
        // to "W3F", replacing any value the client sent.
        dt.setChannel(getChannelName());

        DetailSender ds = new DetailSender(config.getString("torravio.channel"),
                config.getString("torravio.device"));
        dt.findFieldByNameCreate("_REAL_CHANNEL").setValue("W3F");        
        dt = ds.send(dt);        
        prepareResponse(pResponse, dt);     
        return true;
    }

    private void prepareResponse(ObjectMessage pResponse, Serializable pData)
        throws Exception {
        // The routing properties echo the request's source, so the reply returns to the sender.
        pResponse.setObject(pData);
        pResponse.setStringProperty("SERVER", srcServer);
        pResponse.setStringProperty("CHANNEL", srcChannel);
        pResponse.setStringProperty("DISPOSITIVO", srcDevice);
        pResponse.setStringProperty("MESSAGE_TYPE", SendType.RESPONSE.getCode());
    }

    public Message getMessage() throws Exception {
        return null;
    }

    public Message serializableToMessage(Serializable pResponse,
        String pChannel, String pDevice, Serializable pRequest)
        throws Exception {
        return null;
    }

    public String getMessageType(Serializable pMessage) throws Exception {
        return null;
    }
}
