package com.torravio.uci.core.transform.mapping;

import java.util.Map;

/**
 * <p>
 * Transforma la identificacion disminuyendo a 10 digitos, cuando es una
 * cedula y tiene mas de 10 digitos
 * </p>
 * 
 */
public class IdentificacionTransformacion extends FieldTransform {

	@Override
	public Object transform(Map<String, Object> pParameters) throws Exception {
		String identificacion = this.origin.getFieldValue("IDENTIFICACION").toString();
		String tipoIdentificacion = this.origin.getFieldValue("CTIPOIDENTIFICACION").toString();

		// Cedula ids longer than 10 characters keep their last 10, the same rule
		// CpersonaTransformacion applies. Other types are returned unchanged.
		if ((tipoIdentificacion.compareTo("CED") == 0
				|| tipoIdentificacion.compareTo("C") == 0) && identificacion.length() > 10) {
			identificacion = identificacion.substring(identificacion.length() - 10);
		}
		return identificacion;
	}

}
