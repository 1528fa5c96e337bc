/*
 * Maps a disqualification reason I1, I2 or I3 to 104, 105 and 106, rejecting anything else.
 */
package com.torravio.uci.core.transform.mapping;

import com.torravio.common.BeanManager;
import com.torravio.uci.common.UCIException;

import java.util.Map;

/**
 * Convierte el motivo de inhabilitacion (I1, I2, I3) a su codigo
 * 
 */

public class ReasonDisqualificationFormat extends FieldTransform {

	/*
	 * (sin Javadoc)
	 * 
	 * @see
	 * com.torravio.uci.core.transform.mapping.FieldTransform#transform(java.
	 * util.Map)
	 */
	@Override
	public Object transform(Map<String, Object> pParameters)
			throws UCIException {

		try {
			// Only the first map value is read; an empty map, a null conversion or an unknown code
			// all end in the catch.
			Object value = pParameters.values().iterator().next();
			String mIn = (String) BeanManager.convertObject(value, String.class);
			Integer motIn = 0;
			if (mIn.compareTo("I1") == 0) {
				motIn = 104;
			} else if (mIn.compareTo("I2") == 0) {
				motIn = 105;
			} else if (mIn.compareTo("I3") == 0) {
				motIn = 106;
			} else {
				throw new UCIException("M001", "FORMATO INVALIDO");
			}
			return motIn;
		} catch (Exception e) {
			// Every failure, including the inner M001 error, is rethrown as DATE001 with the cause
			// attached.
			throw new UCIException(
					"DATE001",
					"FORMATO DE MOTIVO DE INHABILITACION INVALIDO, DEBE SER: I1, I2, I3",
					e);

		}

	}

}
