/*
 * Converts an uploaded spreadsheet of suspect-transaction reports into a tab-separated text file.
 * process reads FILE, EST, SUB and TRAN from the detail, and readExcelFile runs only when they
 * match structure TDRepSospec, subsystem 16 and transaction 7020. readExcelFile resolves the file
 * inside the configured uci.input.folder, reads the first sheet row by row and passes the
 * non-empty rows to generateFileTxt. generateFileTxt deletes the spreadsheet, writes the text file
 * and stores the new name back in FILE. Any exception makes process return false.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.uci.common.Parameters;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class LoteSuspectTransations extends DetailProcess {

	private final static String EXCEL = "xls|xlsx|XLS|XLSX";

	@Override
	public boolean process() {
		boolean result = true;
		try {
			String filename = getValue("FILE");
			/**
			 * Validantando que es una transaccion sospechosa de rep.
			 */
			String estructura = getValue("EST");
			String subsistema = getValue("SUB");
			String transaccion = getValue("TRAN");

			boolean evalExecute = evalSuspectTransaction(estructura, subsistema, transaccion);
			if (evalExecute) {
				// Leyendo los registros del excel.
				readExcelFile(filename);
			}

		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	private boolean evalSuspectTransaction(String estructura, String subsistema, String transaccion) {
		// A null EST, SUB or TRAN throws here, and process then returns false.
		return (estructura.compareTo("TDRepSospec") == 0 && subsistema.compareTo("16") == 0
				&& transaccion.compareTo("7020") == 0);
	}

	/**
	 * Metodo que se encarga de leer un excel
	 * 
	 * @param fileName
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	private void readExcelFile(String fileName) throws Exception {
		String folder = Parameters.getConfig("uciParameters").getString("uci.input.folder");
		String path = folder.concat("/").concat(fileName);
		// The canonical-path check rejects names such as "../other/file.xls" that would resolve
		// outside the input folder, and it runs before the file is opened.
		checkInsideFolder(folder, path);
		// Leyendo el archivo excel.
		FileInputStream fileInputStream = new FileInputStream(path);

		POIFSFileSystem fSFileSystem = new POIFSFileSystem(fileInputStream);
		HSSFWorkbook workbook = new HSSFWorkbook(fSFileSystem);
		// Only the first sheet is read, and HSSFWorkbook handles the older binary .xls format.
		HSSFSheet sheet = workbook.getSheetAt(0);
		// Iterando las filas.
		Iterator rowIterator = sheet.rowIterator();
		List<String> strRecords = new ArrayList<String>();

		while (rowIterator.hasNext()) {
			HSSFRow row = (HSSFRow) rowIterator.next();
			// Iterando las celdas.
			Iterator iterator = row.cellIterator();
			String record = "";
			while (iterator.hasNext()) {
				HSSFCell cell = (HSSFCell) iterator.next();
				// Cells are joined with tabs, but while the record is still empty the next value
				// starts it with no tab, so leading blank cells leave no empty column: blank, "A",
				// 12 gives "A\t12".
				record = record.compareTo("") == 0 ? manageData(cell) : record.concat("\t").concat(manageData(cell));
			}
			// Rows whose cells are all empty or whitespace are dropped.
			if (record.trim().compareTo("")!=0)
				strRecords.add(record);
		}
		generateFileTxt(strRecords, path, fileName);
	}

	private static void checkInsideFolder(String folder, String path) throws IOException {
		String basePath = new File(folder.concat("/")).getCanonicalPath();
		// Appending the separator keeps a sibling folder such as "/data/in2" from passing the
		// prefix test for "/data/in".
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath.concat(File.separator);
		}
		String targetPath = new File(path).getCanonicalPath();
		if (!targetPath.startsWith(basePath)) {
			throw new IOException("ARCHIVO FUERA DE LA CARPETA DE ENTRADA");
		}
	}

	/**
	 * Metodo que realiza el manejo de los tipos de datos de las celdas del
	 * excel.
	 * 
	 * @param cell
	 * @return
	 */
	private String manageData(HSSFCell cell) {
		String data = "";
		switch (cell.getCellType()) {
		case HSSFCell.CELL_TYPE_BLANK:
			data = "";
			break;
		// Boolean cells give an empty string, and so do formula and error cells through the
		// default branch.
		case HSSFCell.CELL_TYPE_BOOLEAN:
			break;
		case HSSFCell.CELL_TYPE_NUMERIC:
			// The shortest decimal of the double, without trailing zeros or exponent: 12.5 gives
			// "12.5", 0.1 gives "0.1" and 200 gives "200".
			data = BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
			break;
		case HSSFCell.CELL_TYPE_STRING:
			data = cell.getStringCellValue();
			break;
		default:
			break;
		}
		return data;
	}

	/**
	 * Metodo que se encarga de dar formato al archivo.
	 * 
	 * @param strRecords
	 * @param path
	 */
	private void generateFileTxt(List<String> strRecords, String path, String fileName) throws IOException {
		
		String newFile = path.replaceAll(EXCEL, "txt");
		fileName = fileName.replaceAll(EXCEL, "txt");
		File filexls = new File(path);
		// The source spreadsheet is deleted before the text file is written.
		if (filexls.exists()) {
			filexls.delete();
		}
		FileWriter file = new FileWriter(newFile);
		BufferedWriter brw = new BufferedWriter(file);
		PrintWriter pwt = new PrintWriter(brw);
		int i = 1;
		for (String record : strRecords) {
			// Every record but the last gets a line break, so the file ends without a trailing
			// newline: three records give two println calls and one print.
			if ( i ==strRecords.size() &&  "".compareTo(record) != 0)
				pwt.print(record);
			else if (i < strRecords.size())
				pwt.println(record);
			i++;
		}
		pwt.close();
		file.close();
		// FILE is updated to the text file name, so the detail carries the converted file.
		detail.findFieldByName("FILE").setValue(fileName);
	}
}
