package com.torravio.uci.core.transform.mapping;

import java.util.Map;

/**
 * Clase para truncar el nombre preferido
 * 
 */
public class TruncField extends FieldTransform {

	/*
	 * (sin Javadoc)
	 * 
	 * @see
	 * com.torravio.uci.core.transform.mapping.FieldTransform#transform(java.
	 * util.Map)
	 */
	@Override
	public Object transform(Map<String, Object> pParameters) throws Exception {
		
		
		// NOMBREPREFERIDO must be a String or null. A null value is returned as is.
		String name= (String) origin.getFieldValue("NOMBREPREFERIDO");
		if(name!=null && name.length()>40){
			name=name.substring(0,40);
		}
		return name;
	}

}
