// Stand-in for the core banking framework's table maintenance (outside code that cannot be had): writes a Detail table's records to its database table.
package com.torravio.maintenance;

import com.torravio.common.Helper;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.uci.common.UCIException;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.SQLQuery;

/**
 * Mantenimiento de una tabla del Detail: cada registro se escribe (MERGE por clave primaria) en la
 * tabla de la base con el nombre de la tabla, una columna por campo, en la sesion de Helper y
 * dentro de su transaccion. Con pCommit la transaccion se confirma al terminar; sin el, la
 * confirma quien llama (Helper.commitTransaction).
 */
public class Maintenance {

	private static final String NAME = "[A-Za-z_][A-Za-z0-9_]*";

	private final Table table;

	private final boolean commit;

	public Maintenance(Table pTable, boolean pCommit) {
		this.table = pTable;
		this.commit = pCommit;
	}

	public void process() throws Exception {
		String name = this.table.getName();
		if (name == null || !name.matches(NAME)) {
			throw new UCIException("MNT-0001", "NOMBRE DE TABLA NO VALIDO: " + name);
		}
		Helper.beginTransaction();
		for (Record r : this.table.getRecords()) {
			List<Object> values = new ArrayList<Object>();
			StringBuilder columns = new StringBuilder();
			StringBuilder marks = new StringBuilder();
			for (Field f : r.getFields()) {
				if (!f.getName().matches(NAME)) {
					throw new UCIException("MNT-0002", "NOMBRE DE CAMPO NO VALIDO: " + f.getName());
				}
				columns.append(columns.length() > 0 ? "," : "").append(f.getName());
				marks.append(marks.length() > 0 ? "," : "").append('?');
				values.add(f.getValue());
			}
			if (values.isEmpty()) {
				continue;
			}
			SQLQuery q = Helper.createSQLQuery("MERGE INTO " + name + " (" + columns + ") VALUES (" + marks + ")");
			for (int i = 0; i < values.size(); i++) {
				q.setParameter(i + 1, values.get(i));
			}
			q.executeUpdate();
		}
		if (this.commit) {
			Helper.commitTransaction();
		}
	}
}
