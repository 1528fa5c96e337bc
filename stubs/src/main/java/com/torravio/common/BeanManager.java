// Stand-in for the core banking framework's BeanManager (outside code that cannot be had):
// value conversion between the types the beans, the queries and the Detail fields use.
package com.torravio.common;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.hibernate.engine.jdbc.NonContextualLobCreator;

public class BeanManager {

	private static final String[] DATE_FORMATS = { "yyyy-MM-dd", "dd/MM/yyyy", "dd-MM-yyyy", "yyyyMMdd" };

	/** Convierte el valor al tipo pedido; null y cadenas vacias dan null en los tipos no String. */
	public static Object convertObject(Object pValue, Class pType) {
		if (pValue == null || pType.isInstance(pValue)) {
			return pValue;
		}
		try {
			if (pType == String.class) {
				if (pValue instanceof Clob) {
					Clob c = (Clob) pValue;
					return c.getSubString(1, (int) c.length());
				}
				if (pValue instanceof BigDecimal) {
					return ((BigDecimal) pValue).toPlainString();
				}
				return pValue.toString();
			}
			String text = (pValue instanceof Clob ? (String) convertObject(pValue, String.class) : pValue.toString()).trim();
			if (pType == Clob.class) {
				return NonContextualLobCreator.INSTANCE.createClob(pValue.toString());
			}
			if (Number.class.isAssignableFrom(pType)) {
				if (!(pValue instanceof Number) && text.length() == 0) {
					return null;
				}
				BigDecimal n = pValue instanceof Number ? new BigDecimal(pValue.toString()) : new BigDecimal(text);
				if (pType == BigDecimal.class) {
					return n;
				}
				if (pType == Integer.class) {
					return Integer.valueOf(n.intValue());
				}
				if (pType == Long.class) {
					return Long.valueOf(n.longValue());
				}
			}
			if (java.util.Date.class.isAssignableFrom(pType)) {
				long time;
				if (pValue instanceof java.util.Date) {
					time = ((java.util.Date) pValue).getTime();
				} else if (text.length() == 0) {
					return null;
				} else {
					time = parseDate(text);
				}
				if (pType == Timestamp.class) {
					return new Timestamp(time);
				}
				return new java.sql.Date(time);
			}
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException("No se puede convertir " + pValue + " a " + pType.getName() + ": " + e.getMessage(), e);
		}
		throw new IllegalArgumentException("No se puede convertir " + pValue + " a " + pType.getName());
	}

	/** Fija el atributo del bean (nombre sin distinguir mayusculas) convirtiendo el valor a su tipo. */
	public static void setBeanAttributeValue(Object pBean, String pName, Object pValue, boolean pFlag) throws Exception {
		for (Method m : pBean.getClass().getMethods()) {
			if (m.getParameterTypes().length == 1 && m.getName().equalsIgnoreCase("set" + pName)) {
				Class type = m.getParameterTypes()[0];
				m.invoke(pBean, type.isPrimitive() ? pValue : convertObject(pValue, type));
				return;
			}
		}
		throw new NoSuchMethodException("No existe el atributo " + pName + " en " + pBean.getClass().getName());
	}

	private static long parseDate(String pText) throws ParseException {
		if (pText.length() > 10 && pText.charAt(4) == '-') {
			return Timestamp.valueOf(pText).getTime();
		}
		for (String f : DATE_FORMATS) {
			SimpleDateFormat sdf = new SimpleDateFormat(f);
			sdf.setLenient(false);
			try {
				if (pText.length() == f.length()) {
					return sdf.parse(pText).getTime();
				}
			} catch (ParseException e) {
				// se prueba el siguiente formato
			}
		}
		throw new ParseException("Fecha no valida: " + pText, 0);
	}
}
