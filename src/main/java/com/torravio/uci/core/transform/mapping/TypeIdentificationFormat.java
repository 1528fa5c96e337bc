/*
 * Converts an identification type to a three-letter code using its first character only: C to CED,
 * R to RUC, P to PAS, E to EXT.
 */
package com.torravio.uci.core.transform.mapping;

import com.torravio.common.BeanManager;
import com.torravio.uci.common.UCIException;

import java.util.Map;

/**
 * Ajusta el formato de identificacion en el contrato
 * 
 */

public class TypeIdentificationFormat extends FieldTransform {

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
			Object cT = pParameters.values().iterator().next();
			String cTIdString = (String) BeanManager.convertObject(cT,
					String.class);
			// An empty string makes charAt throw, which the catch turns into DATE001; CEDULA, for
			// example, maps to CED because only the C is read.
			char cTId = cTIdString.charAt(0);
			String tipoId = "";
			switch (cTId) {
			case 'C':
				tipoId = "CED";
				break;
			case 'R':
				tipoId = "RUC";
				break;
			case 'P':
				tipoId = "PAS";
				break;
			case 'E':
				tipoId = "EXT";
				break;
			default:
				throw new UCIException("M001", "FORMATO INVALIDO");
			}
			return tipoId;
		} catch (Exception e) {
			// The M001 error from the default branch is wrapped here as well, so callers only ever
			// see DATE001.
			throw new UCIException(
					"DATE001",
					"FORMATO DE IDENTIFICACION INVALIDO, DEBE SER: C , R , P , E ",
					e);

		}

	}

}
