// Stand-in for the core banking framework's XLSReader (outside code that cannot be had):
// the first sheet of an .xls workbook (POI HSSF); its first row names the columns and each
// following row is a Map (column name, cell text).
package com.torravio.common.xls;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class XLSReader {

	private final Sheet sheet;
	private final List<String> names = new ArrayList<String>();
	private final DataFormatter formatter = new DataFormatter();
	private int row;

	public XLSReader(String pFile) throws Exception {
		try (InputStream in = new FileInputStream(pFile)) {
			this.sheet = new HSSFWorkbook(in).getSheetAt(0);
		}
		Row header = this.sheet.getRow(this.sheet.getFirstRowNum());
		for (int i = 0; header != null && i < header.getLastCellNum(); i++) {
			this.names.add(this.formatter.formatCellValue(header.getCell(i)).trim());
		}
		this.row = this.sheet.getFirstRowNum() + 1;
	}

	/** La siguiente fila con datos, o null al final de la hoja. */
	public synchronized Map<Object, Object> next() {
		while (this.row <= this.sheet.getLastRowNum()) {
			Row r = this.sheet.getRow(this.row++);
			if (r == null) {
				continue;
			}
			Map<Object, Object> m = new HashMap<Object, Object>();
			boolean empty = true;
			for (int i = 0; i < this.names.size(); i++) {
				Cell c = r.getCell(i);
				String v = (c == null) ? "" : this.formatter.formatCellValue(c);
				empty &= v.isEmpty();
				m.put(this.names.get(i), v);
			}
			if (!empty) {
				return m;
			}
		}
		return null;
	}
}
