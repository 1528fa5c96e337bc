package com.torravio.uci.core.transform.mapping;

import com.torravio.uci.core.transform.parser.Parser;

import java.util.Map;

/**
 * Transformacion del valor de un campo destino de un mapeo. El Mapper la crea por el nombre de
 * clase del campo destino (columna TRANSFORMACION), le da el mensaje de origen y el de destino y le
 * pasa los valores de los campos de origen configurados (nombre, valor), en su orden.
 */
public abstract class FieldTransform {

	protected Parser origin;

	protected Parser destiny;

	/**
	 * El valor del campo destino; null deja el campo sin fijar.
	 */
	public abstract Object transform(Map<String, Object> pParameters) throws Exception;
}
