/*
 * Sends a Detail to the core through DetailSender, applies ReplacementUtil to the result, and
 * replies with it. Before sending, it generates a message id if none is set. Request and response
 * XML are written under a dated folder, split per user and per type. Failed log writes are only
 * logged; a failed send or replacement propagates out of process and no reply is set.
 */
package com.torravio.uci.core;

import com.torravio.common.FileHelper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.dto.management.Detail;
import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.DetailSender;
import com.torravio.uci.core.util.ReplacementUtil;
import com.torravio.uci.server.sender.SendType;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.jms.ObjectMessage;

import org.apache.commons.configuration.Configuration;

public class UCIPC extends ProcessMessage
        {

    @Override
    public String getIdentifier() throws Exception {
	Detail detail = (Detail) this.msgData;
	return detail.getMessageId();
    }

    @Override
    public Message getMessage() throws Exception {
	return null;
    }

    @Override
    public String getMessageType(Serializable pMessage) throws Exception {
	return null;
    }

    private void prepareResponse(ObjectMessage pResponse, Serializable pData) throws Exception {
	pResponse.setObject(pData);
	pResponse.setStringProperty("SERVER", this.srcServer);
	pResponse.setStringProperty("CHANNEL", this.srcChannel);
	pResponse.setStringProperty("DISPOSITIVO", this.srcDevice);
	pResponse.setStringProperty("MESSAGE_TYPE", SendType.RESPONSE.getCode());
    }

    @Override
    public boolean process(ObjectMessage pResponse, Properties pProperties) throws Exception {
	Detail detail = (Detail) this.msgData;
	if (detail.getMessageId() == null) {
	    // The id is the generator's output for channel plus device, followed by one random digit
	    // from 0 to 9. If the result is longer than 30, the last 29 characters are kept and
	    // another random digit is added, so a 35-character id becomes exactly 30.
	    String msgid = MessageIdGenerator.getInstance().generateId(this.srcChannel + this.srcDevice) + (int) Math.floor(Math.random() * 10);
	    if (msgid.length() > 30) {
		msgid = msgid.substring(msgid.length() - 29) + (int) Math.floor(Math.random() * 10);
	    }
	    detail.setMessageId(msgid);
	}
	Configuration config = Parameters.getConfig();
	// logger.name.sufix is a SimpleDateFormat pattern that names the daily folder.
	SimpleDateFormat sdf = new SimpleDateFormat(config.getString("logger.name.sufix"));
	String basePath = config.getString("logger.path") + "PC/" + sdf.format(new Date()) + "/";
	// User and type come from the Detail itself, which is why each file path is checked by
	// resolveLogFile before writing.
	String path = basePath + detail.getUser() + "/" + detail.getType() + "/";
	try {
	    FileHelper.writeFile(resolveLogFile(basePath, path + "rq.xml"), detail.toXml());
	} catch (Exception e) {
	    UCILogger.getInstance().throwing(e);
	}
	DetailSender ds = new DetailSender(config.getString("torravio.channel"), config.getString("torravio.device"));
	detail.findFieldByNameCreate("_REAL_CHANNEL").setValue("PC");
	detail = ds.send(detail);
	// Replacement runs before rs.xml is written, so the logged response matches the one returned.
	detail = ReplacementUtil.getInstance().replaceValues(detail);
	try {
	    FileHelper.writeFile(resolveLogFile(basePath, path + "rs.xml"), detail.toXml());
	} catch (Exception e) {
	    UCILogger.getInstance().throwing(e);
	}
	prepareResponse(pResponse, detail);
	return true;
    }

    private String resolveLogFile(String basePath, String filePath) throws IOException {
	// Both paths are compared in canonical form, with ".." resolved. The separator appended to
	// base stops a sibling folder such as PC2 from matching a base of PC.
	String base = new File(basePath).getCanonicalPath();
	if (!base.endsWith(File.separator)) {
	    base += File.separator;
	}
	String file = new File(filePath).getCanonicalPath();
	if (!file.startsWith(base)) {
	    throw new IOException("Ruta de archivo fuera del directorio de registro: " + filePath);
	}
	// Returns the path as given, not the canonical form, once it is known to lie under base.
	return filePath;
    }

    @Override
    public Message serializableToMessage(Serializable pResponse, String pChannel, String pDevice, Serializable pRequest) throws Exception {
	return null;
    }

}
