package com.torravio.uci.core.fml;

import com.torravio.common.Helper;

import java.util.List;

import org.hibernate.SQLQuery;

/**
 * Campos consultables (tabla tcamposconsultablesid): si un campo de una tabla se consulta en
 * mayusculas y si es una columna de lista de valores.
 */
public class ConsultableField {

	private static final String SQL_FIELD = "select mayusculas, clistavalor from tcamposconsultablesid "
			+ "where upper(tablabase)=:table and upper(campobase)=:field";

	/**
	 * clistavalor del campo, null si el campo no esta registrado
	 */
	public static Integer getClistavalor(String pTable, String pField) {
		Object[] row = find(pTable, pField);
		return (row == null || row[1] == null) ? null : ((Number) row[1]).intValue();
	}

	/**
	 * true si el campo esta registrado con mayusculas '1'
	 */
	public static boolean getUpperCase(String pTable, String pField) {
		Object[] row = find(pTable, pField);
		return row != null && "1".equals(row[0]);
	}

	private static Object[] find(String pTable, String pField) {
		if (pTable == null || pField == null) {
			return null;
		}
		SQLQuery q = Helper.createSQLQuery(SQL_FIELD);
		q.setString("table", pTable.toUpperCase());
		q.setString("field", pField.toUpperCase());
		List<Object[]> l = q.list();
		return l.isEmpty() ? null : l.get(0);
	}
}
