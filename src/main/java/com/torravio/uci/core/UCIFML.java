/*
 * Handles one request that arrives either as an FML text message or as a ready-made Detail, passes
 * it to the server through DetailSender, and puts the reply into the JMS response. process first
 * turns text input into a Detail via MensajeXml and turns the reply back the same way. Detail
 * input is answered with a Detail. manageCad runs first on CAD requests and can stop the send.
 * Optional log copies go under logger.path/FML/<date>/<user>/, and prepareResponse runs last with
 * the inherited source fields.
 */
package com.torravio.uci.core;

import com.TorraVio.xml.Mensaje.DatoGeneral;
import com.TorraVio.xml.Mensaje.MensajeXml;
import com.TorraVio.xml.Parser.ParserMensaje;
import com.torravio.common.FileHelper;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.DetailSender;
import com.torravio.uci.core.fml.Detail2MensajeXML;
import com.torravio.uci.core.fml.MensajeXML2Detail;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.jms.ObjectMessage;

public class UCIFML extends ProcessMessage {

	private UCILogger log;

	private boolean detailMessage = false;

	@Override
	public String getIdentifier() throws Exception {
		return null;
	}

	@Override
	public Message getMessage() throws Exception {
		return null;
	}

	/**
	 * Takes the text between "<MSG>" and "</MSG>", where 5 is the length of the opening tag, so
	 * "<MSG>AB12</MSG>" gives "AB12". If the opening tag is missing, indexOf gives -1, so
	 * substring(4, -1) throws and the default "id" is returned.
	 */
	private String getMessageId(String pMessage) throws Exception {
		String id = "id";
		try {
			id = pMessage.substring(pMessage.indexOf("<MSG>") + 5,
					pMessage.indexOf("</MSG>"));
		} catch (Exception e) {
			id = "id";
		}
		return id;
	}

	@Override
	public String getMessageType(Serializable pMessage) throws Exception {

		return null;
	}

	/**
	 * Works like getMessageId on the USR tags, but returns "NULL" when the text cannot be cut out.
	 */
	private String getUser(String pMessage) throws Exception {
		String usr = "";
		try {
			usr = pMessage.substring(pMessage.indexOf("<USR>") + 5,
					pMessage.indexOf("</USR>"));
		} catch (Exception e) {
			usr = "NULL";
		}
		return usr;
	}

	/**
	 * Turns slashes and backslashes into underscores, then ".." into "__". This keeps a value
	 * inside one directory level, so "../x" becomes "___x".
	 */
	private String toPathSegment(String value) {
		if (value == null) {
			return null;
		}
		return value.replaceAll("[/\\\\]", "_").replace("..", "__");
	}

	private void prepareResponse(ObjectMessage pResponse, Serializable pData)
			throws Exception {
		pResponse.setObject(pData);
		pResponse.setStringProperty("SERVER", srcServer);
		pResponse.setStringProperty("CHANNEL", srcChannel);
		pResponse.setStringProperty("DISPOSITIVO", srcDevice);
		pResponse.setStringProperty("MESSAGE_TYPE", SendType.RESPONSE.getCode());
	}

	@Override
	public boolean process(ObjectMessage pResponse, Properties properties)
			throws Exception {
		log = UCILogger.getInstance();
		Parameters param = Parameters.getInstance();

		SimpleDateFormat sdf = new SimpleDateFormat(param
				.getValue("logger.name.sufix"));
		String path = param.getValue("logger.path") + "FML/"
				+ sdf.format(new Date()) + "/";
		// This field is reset on every call. It decides whether both the input and the reply are
		// handled as Detail objects or as FML text.
		detailMessage = (msgData instanceof Detail);
		// For Detail input the message starts as an empty string. It is replaced later unless the
		// FRM value lookup below fails.
		Serializable message = (detailMessage) ? "" : (String) msgData;
		boolean isNotificacion = false;

		boolean logs = param.getBooleanValue("fml.logs");
		String id = (detailMessage) ? ((Detail) msgData).getMessageid()
				: getMessageId(message.toString());
		String usr = (detailMessage) ? ((Detail) msgData).getUser()
				: getUser(message.toString());
		if (logs)
			Thread.currentThread().setName("FML" + id);

		log.info("Mensaje recibido");
		path += toPathSegment(usr) + "/";
		MensajeXml xml = null;
		if (!detailMessage) {
			if (logs)
				FileHelper.writeFile(path + "rq.fml", message.toString());
			// Parsing happens outside the try block, so a parse failure leaves process without
			// building an error reply.
			xml = ParserMensaje.parseString((String) msgData);

		}
		Detail detail = null;

		try {

			detail = detailMessage ? (Detail) msgData
					: new MensajeXML2Detail(xml).toDetail();

			log.info("Mensaje convertido a Detail");
			Detail det = detail;
			// det keeps the request Detail, because detail is reassigned to the server reply. The
			// failure logs below write det as the request copy.
			isNotificacion = (det.findTableByName("TUSUARIONOTIFICACIONES")) != null;
			if (!isNotificacion) {
				if (logs)
					isNotificacion = (det.getType().compareTo("IMG") == 0);
			}

			if (isNotificacion) {
				FileHelper.writeFile(path + "rqNot.xml", detail.toXml());
			} else if (logs) {
				FileHelper.writeFile(path + "rq.xml", detail.toXml());
			}
			boolean error = false;
			// manageCad returns true when it has already set an error response. In that case the
			// Detail is not sent and that response is used as the reply.
			if (detail.getType().compareTo("CAD") == 0)
				error = manageCad(detail);
			

			DetailSender ds = new DetailSender(param
					.getStringValue("torravio.channel"), param
					.getStringValue("torravio.device"));

			detail.findFieldByNameCreate("_REAL_CHANNEL").setValue("FML");
			if (!error) {
				detail = ds.send(detail);
			}

			if (isNotificacion && logs)
				FileHelper.writeFile(path + "rsNot.xml", detail.toXml());
			else {
				if (logs)
					FileHelper.writeFile(path + "rs.xml", detail.toXml());
			}

			if (detail.getType().compareTo("FRM") == 0) {

				if (detail.findFieldByName("NMR") != null) {

					if (!detailMessage) {
						MensajeXml mensajexml = Detail2MensajeXML
								.convert(detail);
						message = mensajexml.toString();
						if (logs)
							FileHelper.writeFile(path + "rs.fml", message
									.toString());
					} else {
						message = detail;
					}
				} else {
					try {
						message = (String) detail.findFieldByName(
								"FRM").getValue();
					} catch (NullPointerException ex) {
						log.warning("El formulario tiene valor NULL" + detail.getResponse()
										.getUserMessage());
					}
				}
			} else {
				if (!detailMessage) {
					MensajeXml mensajexml = Detail2MensajeXML.convert(detail);
					message = mensajexml.toString();
					if (logs)
						FileHelper.writeFile(path + "rs.fml", message
								.toString());
				} else {
					message = detail;
				}
			}

			log.info("Respuesta convertida en FML");

			// A response code other than "0" stores copies of the request and reply named after
			// the message id, with colons replaced by underscores.
			if (detail.getResponse().getCode().compareTo("0") != 0) {

				if (id == null)
					id = "id";

				id = toPathSegment(id.replaceAll(":", "_"));
				if (!detailMessage && logs)
					FileHelper.writeFile(path + "rq/" + id + ".fml", msgData
							.toString());
				if (logs) {
					FileHelper.writeFile(path + "rq/" + id + ".xml", det
							.toXml());
					FileHelper.writeFile(path + "rs/" + id + ".xml", detail
							.toXml());
				}
				if (detail.getType().compareTo("FRM") == 0)
					if (!detailMessage && logs)
						FileHelper.writeFile(path + "rs/" + id + ".fml",
								message.toString());
			}
		} catch (Exception e) {
			// Text input gets an error result with COD=ERR and DSC set to the exception message,
			// added to the parsed request XML. Detail input gets the response built by
			// ExceptionHandler.
			if (!detailMessage) {
				UCILogger.getInstance().throwing(e);
				Vector resp = new Vector();
				DatoGeneral cod = new DatoGeneral("COD", "ERR");

				DatoGeneral dsc = new DatoGeneral("DSC", e.getMessage());

				resp.add(cod);
				resp.add(dsc);

				xml.resultado = resp;
				message = xml.toString();
			} else {
				ExceptionHandler eh = new ExceptionHandler(e, detail
						.getLanguage());
				detail.setResponse(eh.manage());
				message = detail;
			}
		}
		prepareResponse(pResponse, message);

		return true;
	}

	/**
	 * Accepts only one table holding one record. The record needs at least one field whose name
	 * contains VERSIONCONTROL, and every such field is set to "-1", plus a field whose name
	 * contains FHASTA. On success the type becomes MAN and false is returned.
	 */
	private boolean manageCad(Detail pDetail) {

		if ( pDetail.getTablesCount() != 1) {
			pDetail.setResponse(
					new GeneralResponse("CAD-0001", "NO SE HA PODIDO DETERMINAR EL REGISTRO A CADUCAR"));
			return true;
		}
		Iterable<Table> it = pDetail.getTables();
		
		for (Table table : it) { 
			if (table.getRecordCount() != 1) {
				pDetail.setResponse(new GeneralResponse("CAD-0002", "NO SE HA PERMITE CADUCAR MAS DE UN REGISTRO"));
				return true;
			}
			
			Record r= table.getRecords().iterator().next();
			List<Field> lf= r.getFields();
			boolean versioncontrol = false;
			boolean fhasta = false;
			for (Field field : lf) {
				// A name that contains both strings counts only as VERSIONCONTROL.
				if (field.getName().indexOf("VERSIONCONTROL") > -1) {
					field.setValue("-1");
					versioncontrol = true;
				} else {
					if (field.getName().indexOf("FHASTA") > -1) {
						fhasta = true;
					}
				}
			}
			if (!versioncontrol || !fhasta){
				pDetail.setResponse(new GeneralResponse("CAD-0003", "EL REGISTRO ENCONTRADO NO PUEDE SER CADUCADO"));
				return true;
			}
		}
		pDetail.setType("MAN");
		return false;
	}

	@Override
	public Message serializableToMessage(Serializable pResponse,
			String pChannel, String pDevice, Serializable pRequest)
			throws Exception {
		return null;
	}

}
