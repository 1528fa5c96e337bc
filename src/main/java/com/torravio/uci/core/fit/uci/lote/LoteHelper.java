package com.torravio.uci.core.fit.uci.lote;

import com.torravio.dto.management.Field;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Campos que el proceso de un lote agrega a cada registro; son del hilo que procesa el lote.
 */
public class LoteHelper {

	private static final ThreadLocal<Collection<Field>> FIELDS = new ThreadLocal<Collection<Field>>() {
		@Override
		protected Collection<Field> initialValue() {
			return new ArrayList<Field>();
		}
	};

	/**
	 * Agrega (o reemplaza) un campo para todos los registros del lote
	 */
	public static void addField(String pName, Object pValue) {
		Collection<Field> fields = FIELDS.get();
		for (Field f : fields) {
			if (f.getName().equals(pName)) {
				f.setValue(pValue);
				return;
			}
		}
		fields.add(new Field(pName, pValue));
	}

	public static Collection<Field> getFieldList() {
		return FIELDS.get();
	}
}
