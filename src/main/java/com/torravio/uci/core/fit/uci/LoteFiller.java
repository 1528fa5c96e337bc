package com.torravio.uci.core.fit.uci;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.GeneralResponse;
import com.torravio.hb.persistence.lote.Tmessagelote;
import com.torravio.hb.persistence.lote.TmessageloteKey;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.UCIException;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * Carga de un archivo en un lote nuevo: crea el lote (tlotemensajes) del dia contable con el
 * siguiente numero y la estructura EST, y deja en el cada registro del archivo FILE
 * (processFile). Responde NUMEROLOTE y FECHALOTE (dd-MM-yyyy), como los lee LotePrepare.
 */
public abstract class LoteFiller extends DetailProcess {

	/**
	 * Estructura de los registros del lote
	 */
	protected String structure;

	/**
	 * Guarda los registros del archivo en el lote
	 */
	public abstract void processFile(String pFile, TmessageloteKey pKey) throws Exception;

	@Override
	public boolean process() {
		try {
			String file = getValue("FILE");
			structure = getValue("EST");
			if (file == null || structure == null) {
				throw new UCIException("UCIERR", "ERROR AL OBTENER LOS CAMPOS FILE Y EST DEL LOTE");
			}
			Date fecha = detail.getAccountingDate() != null ? detail.getAccountingDate() : new Date(ApplicationDates.getDBDate().getTime());
			UtilHB util = new UtilHB("select COALESCE(max(t.pk.numerolote),0)+1 from lote.Tmessagelote t where t.pk.fechalote=:fecha");
			util.setDate("fecha", fecha);
			TmessageloteKey key = new TmessageloteKey(fecha, (Integer) util.getObject());
			Tmessagelote lote = new Tmessagelote(key, detail.getCompany(), null, null, null, detail.getCompany(),
					detail.getOriginBranch(), detail.getOriginOffice(), structure);
			lote.setCtipolote(getValue("TIPOLOTE"));
			UCILogger.getInstance().info("Carga del archivo " + file + " en el lote " + key.getNumerolote() + " " + fecha);
			processFile(file, key);
			Helper.save(lote);
			detail.findFieldByNameCreate("NUMEROLOTE").setValue(key.getNumerolote());
			detail.findFieldByNameCreate("FECHALOTE").setValue(new SimpleDateFormat("dd-MM-yyyy").format(fecha));
			detail.setResponse(new GeneralResponse("0", "LOTE " + key.getNumerolote() + " CARGADO"));
			return true;
		} catch (Exception e) {
			UCILogger.getInstance().throwing(e);
			detail.setResponse(new ExceptionHandler(e, "es").manage());
		}
		return false;
	}
}
