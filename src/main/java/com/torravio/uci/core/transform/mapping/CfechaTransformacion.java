package com.torravio.uci.core.transform.mapping;

import com.torravio.common.ApplicationDates;

import java.util.Map;

/**
 * Transformaci√≥n de la fecha de una transaccion
 * 
 */
public class CfechaTransformacion extends FieldTransform {

	/*
	 * (sin Javadoc)
	 * 
	 * @see
	 * com.torravio.uci.core.transform.mapping.FieldTransform#transform(java.
	 * util.Map)
	 */
	@Override
	public Object transform(Map<String, Object> pParameters) throws Exception {
		// Ignores both the parameters and the origin. The result is always the database date at
		// the time of the call.
		return ApplicationDates.getInstance().getDataBaseDate();
	}

}
