package com.torravio.uci.core.fit;

import com.torravio.common.MessageIdGenerator;
import com.torravio.dto.management.Detail;
import com.torravio.uci.client.DeviceAddress;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.server.sender.MessageSender;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * Envia un Detail a un dispositivo (un conector de la central) y espera el Detail de respuesta, que
 * llega con el mismo identificador de mensaje.
 */
public class DetailSender {

	private final String channel;

	private final String device;

	public DetailSender(String pChannel, String pDevice) {
		this.channel = pChannel;
		this.device = pDevice;
	}

	/**
	 * El tiempo de espera es el del Detail si es positivo; si no, torravio.timeout (segundos).
	 */
	public Detail send(Detail pDetail) throws Exception {
		if (StringUtils.isBlank(pDetail.getMessageid())) {
			pDetail.setMessageid(MessageIdGenerator.getInstance().generateId("UCI"));
		}
		int timeout = Parameters.getInstance().getIntValue("torravio.timeout");
		if (pDetail.getTimeout() != null && pDetail.getTimeout() > 0) {
			timeout = pDetail.getTimeout();
		}
		TorravioSender.count(this.device, 1);
		try {
			MessageSender sender = new MessageSender(pDetail, pDetail.getMessageid(), new DeviceAddress(this.channel, this.device), timeout,
					SendType.REQUEST);
			sender.send();
			Serializable response = sender.receive();
			if (!(response instanceof Detail)) {
				throw new UCIException("UCI-0021", "Respuesta no valida del dispositivo " + this.channel + "/" + this.device + ": " + response);
			}
			return (Detail) response;
		} finally {
			TorravioSender.count(this.device, -1);
		}
	}
}
