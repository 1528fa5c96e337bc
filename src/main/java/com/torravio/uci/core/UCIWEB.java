/*
 * Receives a Detail from the messaging layer, logs it, sends it through DetailSender and returns
 * the answered Detail. process stamps a "WEB" message id when one is missing and sets the channel
 * fields before sending. It writes the request and the response as XML under a dated folder split
 * by user and by type. Each log path goes through checkLogPath first, and a failed write is only
 * logged at debug level, so sending still goes ahead. prepareResponse fills the JMS reply with the
 * result and with the server, channel and device values held by the parent class.
 */
package com.torravio.uci.core;

import com.torravio.common.FileHelper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.dto.management.Detail;
import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.fit.DetailMessage;
import com.torravio.uci.core.fit.DetailSender;
import com.torravio.uci.server.sender.SendType;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.jms.ObjectMessage;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

/**
 * Recibe {@link Detail} y los envia a FIT para ser procesado.
 * Recibe {@link Detail} y devuelve {@link Detail}.
 * 
 */
public class UCIWEB extends ProcessMessage {

	/**
	 * Joins the log path segments; the string paths are built with this value, not with
	 * File.separator.
	 */
	private static final String pathSeparator = "/";

	public UCIWEB() {
		super();
	}

	@Override
	public String getIdentifier() throws Exception {
		// A payload that is not a Detail throws instead of returning an id.
		if (msgData instanceof Detail) {
			return ((Detail) msgData).getMessageId();
		}
		throw new UCIException("Mensaje no es un Detail valido");
	}

	@Override
	public String getMessageType(Serializable pMessage) throws Exception {
		if (pMessage instanceof Detail) {
			return ((Detail) pMessage).getType();
		}
		return null;
	}

	@Override
	public boolean process(ObjectMessage pResponse, Properties properties)
			throws Exception {
		Detail detail = null;
		String path;
		Configuration param = null;

		if (msgData instanceof Detail) {
			detail = ((Detail) msgData);
			// An id is generated only when none is present, so an id supplied by the caller is
			// kept and carried through to the reply.
			if (detail.getMessageId() == null) {
				detail.setMessageId(MessageIdGenerator.getInstance()
						.generateId("WEB"));
			}

			param = Parameters.getConfig();
			SimpleDateFormat sdf = new SimpleDateFormat(param
					.getString("logger.name.sufix"));

			// Example: logger.path "/log/" gives the base "/log/WEB/<formatted date>/". For user
			// "u1" and type "T1", the log files are then "/log/WEB/<formatted date>/u1/T1/rq.fml"
			// and "rs.fml".
			String logBase = param.getString("logger.path") + "WEB" + pathSeparator
					+ sdf.format(new Date()) + pathSeparator;
			path = logBase + detail.getUser() + pathSeparator + detail.getType() + pathSeparator;
			try {
				FileHelper.writeFile(checkLogPath(logBase, path + "rq.fml"),
						detail.toXml());
			} catch (Exception e) {
				UCILogger.getInstance().debug(
						"Error al escribir el mensaje de entrada", e);
			}

			// Only a blank channel is replaced, while _REAL_CHANNEL below is set to "WEB" in every
			// case.
			if (StringUtils.isBlank(detail.getChannel())) {
				detail.setChannel("WEB");
			}

			detail.findFieldByNameCreate("_REAL_CHANNEL").setValue("WEB");

			DetailSender ds = new DetailSender(
					param.getString("torravio.channel"),
					param.getString("torravio.device"));

			// The returned Detail replaces the request, so both the response log and the reply
			// carry the answer.
			detail = ds.send(detail);

			try {
				FileHelper.writeFile(checkLogPath(logBase, path + "rs.fml"),
						detail.toXml());
			} catch (Exception e) {
				UCILogger.getInstance().debug(
						"Error al escribir el mensaje de salida", e);
			}
			prepareResponse(pResponse, detail);
			return true;
		}
		throw new UCIException("Mensaje no es un Detail valido");
	}

	private static String checkLogPath(String base, String file)
			throws IOException {
		// Canonical paths resolve ".." and links, so a user or type such as "../../x" that climbs
		// out of the dated base folder fails the check, and the caller skips that log write.
		// Adding the separator also stops a sibling folder whose name only starts with the base
		// name from passing.
		String basePath = new File(base).getCanonicalPath();
		String filePath = new File(file).getCanonicalPath();
		if (!filePath.startsWith(basePath + File.separator)) {
			throw new IOException("Ruta fuera de la carpeta de log: " + file);
		}
		return file;
	}

	/**
	 * Prepara la respuesta
	 * 
	 * @param pResponse
	 * @throws Exception
	 */
	private void prepareResponse(ObjectMessage pResponse, Serializable pData)
			throws Exception {
		pResponse.setObject(pData);
		pResponse.setStringProperty("SERVER", srcServer);
		pResponse.setStringProperty("CHANNEL", srcChannel);
		pResponse.setStringProperty("DISPOSITIVO", srcDevice);
		pResponse.setStringProperty("MESSAGE_TYPE",
				SendType.RESPONSE.getCode());
	}

	@Override
	public Message getMessage() throws Exception {
		// A Detail with no company yields no Message.
		if (msgData instanceof Detail && ((Detail) msgData).getCompany() != null) {
			return new DetailMessage((Detail) msgData);
		}
		return null;
	}

	@Override
	public Message serializableToMessage(Serializable pResponse,
			String pChannel, String pDevice, Serializable pRequest)
			throws Exception {
		return null;
	}
}
