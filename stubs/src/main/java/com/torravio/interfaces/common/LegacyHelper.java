// Stand-in for the core banking framework's LegacyHelper of the legacy interfaces (outside code
// that cannot be had): whether a request's transaction is mapped to the legacy core
// (fitlegacy.properties: legacy.<sub>.<trn>.<ver>=<mapping code>).
package com.torravio.interfaces.common;

import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;

public class LegacyHelper {

	/** Codigo de mapeo al legado de la transaccion del Detail, null si no tiene. */
	public static String getMappingCode(Detail pDetail) {
		String code = PropertiesHandler.getConfig("fitlegacy").getString(
				"legacy." + pDetail.getSubsystem() + "." + pDetail.getTransaction() + "." + pDetail.getVersion(), "");
		return code.trim().isEmpty() ? null : code.trim();
	}

	/** La transaccion del Detail tiene mapeo al legado. */
	public static boolean isLegacyProcess(Detail pDetail) {
		return getMappingCode(pDetail) != null;
	}

	/** Con mapeo al legado y sin __CONTINUE_TO_FIT__ = "1": la respuesta del legado es la final. */
	public static boolean isLegacyOnly(Detail pDetail) {
		Field field = pDetail.findFieldByName("__CONTINUE_TO_FIT__");
		return isLegacyProcess(pDetail) && !(field != null && "1".equals(field.getStringValue()));
	}
}
