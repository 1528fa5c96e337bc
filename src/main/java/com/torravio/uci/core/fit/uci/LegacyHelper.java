package com.torravio.uci.core.fit.uci;

import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.uci.Tdetailintegrationmessagemapping;

/**
 * Lectura de valores del Detail para el mapeo al mensaje del legado (LegacyParser). Un valor de un
 * objeto que no existe (tabla o registro) es null, y verifyValue lo convierte en "NO_OBJECT".
 */
public class LegacyHelper {

	public static final String NO_OBJECT = "NO_OBJECT";

	/**
	 * Valor del campo de control del Detail, null si no existe
	 */
	public static String getDetailFieldValue(Detail pDetail, String pField) {
		Field field = pDetail.findFieldByName(pField);
		return field == null ? null : field.getStringValue();
	}

	/**
	 * Valor del criterio de la tabla (por nombre o alias), null si no existe
	 */
	public static String getTableCriterionValue(Detail pDetail, String pTable, String pCriterion) {
		Table table = findTable(pDetail, pTable);
		if (table == null) {
			return null;
		}
		Criterion criterion = table.findCriterionByName(pCriterion);
		return (criterion == null || criterion.getValue() == null) ? null : criterion.getValue().toString();
	}

	/**
	 * Valor del campo del registro en la posicion pRecord (desde 0) de la tabla; null si la tabla o
	 * el registro no existen, "" si el registro no tiene el campo
	 */
	public static String getTableRecordFieldValue(Detail pDetail, String pTable, Integer pRecord, String pField) {
		Table table = findTable(pDetail, pTable);
		if (table == null || pRecord == null || pRecord < 0 || pRecord >= table.getRecordCount()) {
			return null;
		}
		Field field = table.getRecords().get(pRecord).findFieldByName(pField);
		return (field == null || field.getValue() == null) ? "" : field.getStringValue();
	}

	/**
	 * Un valor null (objeto inexistente) se devuelve como NO_OBJECT; los demas sin espacios a los
	 * lados
	 */
	public static String verifyValue(String pValue, Tdetailintegrationmessagemapping pMapping) {
		return pValue == null ? NO_OBJECT : pValue.trim();
	}

	private static Table findTable(Detail pDetail, String pTable) {
		Table table = pDetail.findTableByName(pTable);
		return table != null ? table : pDetail.findTableByAlias(pTable);
	}
}
