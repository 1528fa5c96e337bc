// Stand-in for the core banking server (outside code that cannot be had): runs the DetailProcess
// classes configured in fitcore.properties for a request's subsystem/transaction/version.
package com.torravio.facade.ejb;

import com.torravio.common.Helper;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.uci.core.fit.uci.DetailProcess;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.configuration.Configuration;

/**
 * fitcore.properties: "<subsistema>.<transaccion>.<version>.class" lista las clases DetailProcess
 * (en orden, separadas por comas) y "<subsistema>.<transaccion>.<version>.param.<NOMBRE>" da los
 * parametros del paso. Sin proceso configurado la respuesta es el codigo "0".
 */
public class CoreServer {

	public static Configuration getConfig() {
		return PropertiesHandler.getConfig("fitcore");
	}

	public static Detail process(Detail pDetail) {
		String key = pDetail.getSubsystem() + "." + pDetail.getTransaction() + "." + pDetail.getVersion();
		Configuration config = getConfig();
		// cada peticion en su transaccion (la de quien llama si ya hay una en curso)
		boolean transaction = !Helper.isTransactionActive();
		try {
			if (transaction) {
				Helper.beginTransaction();
			}
			com.torravio.uci.core.fit.RequestData.setOriginalRequest(pDetail);
			Map<String, String> parameters = new HashMap<String, String>();
			Configuration sub = config.subset(key + ".param");
			for (Iterator<?> it = sub.getKeys(); it.hasNext();) {
				String name = (String) it.next();
				parameters.put(name, sub.getString(name));
			}
			for (String className : config.getStringArray(key + ".class")) {
				DetailProcess step = (DetailProcess) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
				step.setStepParameters(parameters);
				step.setDetail(pDetail);
				boolean next = step.process();
				pDetail = step.getDetail();
				if (!next) {
					break;
				}
			}
			if (pDetail.getResponse() == null) {
				pDetail.setResponse(new GeneralResponse("0", "TRANSACCION REALIZADA CORRECTAMENTE"));
			}
			if (transaction) {
				Helper.commitTransaction();
			}
		} catch (Throwable e) {
			if (transaction) {
				Helper.rollbackTransaction();
			}
			pDetail.setResponse(new ExceptionHandler(e, pDetail.getLanguage()).manage());
		}
		return pDetail;
	}
}
