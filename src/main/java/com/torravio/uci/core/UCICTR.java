/*
 * Forwards a Detail request through the parent handler after tagging it: the channel becomes WEB,
 * the receiving channel name goes into the _REAL_CHANNEL field, a CTR-prefixed id is generated
 * when none is present, and a DetailSender built from the configured torravio.channel and FITSCTR
 * is installed before delegating.
 */
package com.torravio.uci.core;

import com.torravio.common.MessageIdGenerator;
import com.torravio.dto.management.Detail;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.DetailSender;

import java.util.Properties;

import javax.jms.ObjectMessage;

import org.apache.commons.configuration.Configuration;

/**
 * Clase UCICTR
 */
public class UCICTR extends UCIW3 {

	@Override
	public boolean process(ObjectMessage pResponse, Properties properties) throws Exception {
		// Anything other than a Detail is refused without touching the response.
		if (!(msgData instanceof Detail)) {
			return false;
		}
		Detail detail = (Detail) msgData;
		detail.setChannel("WEB");
		detail.findFieldByNameCreate("_REAL_CHANNEL").setValue(this.getChannelName());
		if (detail.getMessageId() == null) {
			detail.setMessageId(MessageIdGenerator.getInstance().generateId("CTR"));
		}
        Configuration config = Parameters.getConfig();
        this.setDetailSender(new DetailSender(config.getString("torravio.channel"),"FITSCTR"));     
		return super.process(pResponse, properties);
	}

}
