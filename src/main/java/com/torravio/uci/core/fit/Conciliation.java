package com.torravio.uci.core.fit;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.uci.Ttransactionchanneldetail;
import com.torravio.hb.persistence.uci.TtransactionchanneldetailKey;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.core.transform.parser.Parser;

/**
 * Conciliacion de los canales de redes de pago: guarda cada intercambio (trama recibida, Detail
 * de la solicitud y trama de respuesta) en uci.Ttransactionchanneldetail, por canal, fecha
 * contable y numero de mensaje. El canal es el campo _REAL_CHANNEL del Detail y el numero de
 * mensaje su campo _NUMEROMENSAJE, que el mapeo de la estructura del canal llena.
 */
public class Conciliation {

	public static final String CHANNEL = "_REAL_CHANNEL";

	public static final String MESSAGE_NUMBER = "_NUMEROMENSAJE";

	/**
	 * Valor de un campo del Detail sin espacios, o "" si no lo tiene.
	 */
	public String getField(Detail pDetail, String pName) {
		Field f = (pDetail == null) ? null : pDetail.findFieldByName(pName);
		return (f == null || f.getValue() == null) ? "" : f.getValue().toString().trim();
	}

	/**
	 * Verdadero si el mensaje ya se guardo hoy para su canal.
	 */
	public boolean existMessage(Detail pDetail) throws Exception {
		TtransactionchanneldetailKey key = getKey(pDetail);
		return key != null && Helper.getBean(Ttransactionchanneldetail.class, key) != null;
	}

	/**
	 * Guarda el intercambio; un mensaje ya guardado se actualiza. Un error al guardar solo se
	 * registra en el log: no cambia la respuesta al canal.
	 */
	public void saveMessage(String pRaw, Detail pIn, Detail pOut, Parser pInParser, Parser pOutParser) {
		try {
			TtransactionchanneldetailKey key = getKey(pIn);
			if (key == null || pRaw == null) {
				UCILogger.getInstance().warning("Mensaje sin canal o numero de mensaje, no se concilia");
				return;
			}
			Helper.beginTransaction();
			Ttransactionchanneldetail td = (Ttransactionchanneldetail) Helper.getBean(Ttransactionchanneldetail.class, key);
			if (td == null) {
				td = new Ttransactionchanneldetail(key);
			}
			td.setCestructura(pInParser == null ? null : pInParser.getStructure());
			td.setMensaje(Helper.getSession().getLobHelper().createClob(pRaw));
			td.setSolicitud(pIn.toXml());
			td.setRespuesta(pOutParser != null ? String.valueOf(pOutParser.serialize()) : (pOut == null ? null : pOut.toXml()));
			Helper.saveOrUpdate(td);
			Helper.commitTransaction();
		} catch (Throwable e) {
			Helper.rollbackTransaction();
			UCILogger.getInstance().severe("Error al guardar el mensaje en la conciliacion: " + e.getMessage());
		}
	}

	private TtransactionchanneldetailKey getKey(Detail pDetail) {
		String channel = getField(pDetail, CHANNEL);
		String number = getField(pDetail, MESSAGE_NUMBER);
		if (channel.length() == 0 || number.length() == 0) {
			return null;
		}
		return new TtransactionchanneldetailKey(channel, ApplicationDates.getDBDate(), number);
	}
}
