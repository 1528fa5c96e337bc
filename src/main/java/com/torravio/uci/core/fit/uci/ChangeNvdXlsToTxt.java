/*
 * Converts a payroll spreadsheet named in the request's FILE field into a text file and points
 * FILE at the new name. The header row of the first sheet is mapped to template field names
 * through a database lookup keyed by the current payroll code. Each later row becomes one line of
 * "name:value" pairs joined by "@". fheadMapping holds the mapped headers and must be filled by
 * managementHead before the row loop, because its size sets how many cells each row reads.
 * Afterwards the spreadsheet is deleted and its original name is saved in the original request's
 * FILEORIGINAL field.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.RequestData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Clase que transforma a txt a las plantillas en xls de nomina
 * 
 */

public class ChangeNvdXlsToTxt extends DetailProcess {

	/**
	 * The payroll code is filled in here to form the template type, so code "05" gives "TROL05".
	 */
	private static final String TABLE = "TROL{0}";

	/**
	 * Regex of the extensions that are replaced by "txt", so "nomina.xls" becomes "nomina.txt".
	 */
	private static final String EXCEL = "xls|xlsx|XLS|XLSX";

	private static final String REGEXXLS = ".*XLS|.*XLSX";

	private static final String TXT = "txt";

	private static final String TAGCOLUMNVALUE = ":";

	private static final String TAGCOLUMNSEPAR = "@";

	private static final String TAB = "\t";

	private List<String> fheadMapping=new ArrayList<String>();
	
	private static final String HQL_MAPPING = "select ttem.formato from com.torravio.hb.persistence.gene.Tindextemplate ttem,"
			+ " com.torravio.hb.persistence.gene.Treportstempletecodesid trt "
			+ "where ttem.pk.cplantillareporte=trt.pk.cplantillareporte and trt.ctipoplantillareporte=:vctipoplantilla"
			+ " and ttem.pk.fhasta=:vfhasta and upper(trim(ttem.concepto))=:vconcepto ";

	private static final String HQlROLCODE = "select trol.pk.ccodigonomina FROM "
			+ "com.torravio.hb.persistence.payroll.Tperiodpayroll trol WHERE trol.nominaactual=:vnominaActual AND"
			+ " trol.pk.fhasta=:vfhasta ";

	public boolean process() {
		boolean evalExecute;
		String filename;
		try {
			// Returns true also when the name is not a spreadsheet, leaving the file untouched,
			// and returns false on any exception.
			filename = getValue("FILE");
			evalExecute = evalXlsNvd(filename);
			if (evalExecute) {
				readExcelFile(filename);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void managementHead(Iterator<?> iteratorRow, String tablerol)
			throws Exception {
		// Only the first row is consumed here, so the caller's iterator then starts at the data
		// rows.
		if (iteratorRow.hasNext()) {
			HSSFRow row = (HSSFRow) iteratorRow.next();
			Iterator<?> iterator = row.cellIterator();
			while (iterator.hasNext()) {
				HSSFCell cell = (HSSFCell) iterator.next();
				String data = manageData(cell);
				addHead(data, tablerol);
			}
		}
	}

	private void readExcelFile(String fileName) throws Exception {
		String path = Parameters.getConfig("uciParameters").getString("uci.input.folder")
			.concat(""+ File.separatorChar).concat(fileName);
		FileInputStream fileInputStream = new FileInputStream(path);
		 POIFSFileSystem fSFileSystem=new POIFSFileSystem(fileInputStream);
		 HSSFWorkbook workbook = new HSSFWorkbook(fSFileSystem);
		HSSFSheet sheet = workbook.getSheetAt(0);
		Iterator<?> rowIterator = sheet.rowIterator();
		List<String> strRecords = new ArrayList<String>();
		String tablerol =  MessageFormat.format(TABLE, obtainRolCode());
		managementHead(rowIterator, tablerol);
		while (rowIterator.hasNext()) {
			HSSFRow row = (HSSFRow) rowIterator.next();	
			String record = "";
			boolean isEmptyData=true;
			
			// Cells are read by position up to the header count. A missing cell falls back to
			// manageData's default, and columns past the header are ignored.
			for (int pos=0;pos <fheadMapping.size();pos++) {
				HSSFCell cell = row.getCell(pos);
				String data = manageData(cell);
				isEmptyData=validateDataEmpty(isEmptyData, data);
				data = managementData(data, pos);
				record = record.compareTo("") == 0 ? data : record.concat(
						TAGCOLUMNSEPAR).concat(data);
			}
			// A row whose cells are all blank is dropped, even though its record text still holds
			// the header names.
			if (record.trim().compareTo("") != 0&&!isEmptyData) {
				// Tabs are stripped from the whole line.
				record = record.replaceAll(TAB, "");				
				strRecords.add(record);
			}
		}
		generateFileTxt(strRecords, path, fileName);		
	}

	public String obtainRolCode() {
		UtilHB utilHb = new UtilHB(HQlROLCODE);		
        utilHb.setString("vnominaActual", "1");
		utilHb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		// Returns the code of the payroll marked as current ("1") whose validity ends at the
		// default expiry date.
		return  (String) utilHb.getObject();
	}

	private String mappingField(String originfield, String trol)
			throws Exception {
		// For overtime batches ("HEXT") no lookup is made and the header text is used as is.
		boolean isExtraHourFile = getValue("TIPOLOTE").compareTo("HEXT") == 0;
		String mapping="";
		if (!isExtraHourFile) {
			UtilHB utilhb = new UtilHB();
			utilhb.setSentence(HQL_MAPPING);
			utilhb.setTimestamp("vfhasta",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			utilhb.setString("vctipoplantilla", trol);
			utilhb.setString("vconcepto", originfield.toUpperCase().trim());
			try {
				// A failed lookup, or a null or empty result, falls back to the original header.
				mapping = (String) utilhb.getObject();
			} catch (Exception e) {
				mapping = originfield;
			}
		}		
		mapping = (mapping != null && mapping.compareTo("") != 0) ? mapping
				: originfield;
		return mapping;
	}

	private boolean validateDataEmpty(boolean isEmpty, String data) {
		boolean isEmptyData=isEmpty;
		if (isEmptyData) {
			// Once any cell holds data, the flag stays false for the rest of the row.
			isEmptyData = data == null || data.trim().compareTo("") == 0;
		}
		return isEmptyData;
	}

	private String managementData(String data, Integer pos) {
		if (fheadMapping.size()>pos) {
			String head = fheadMapping.get(pos);
			// A header that starts with "_" adds only the bare value, so "_ID" with "7" gives "7",
			// while "SUELDO" with "1500" gives "SUELDO:1500".
			if(head.indexOf('_')!=0){
				data = fheadMapping.get(pos).concat(TAGCOLUMNVALUE).concat(data);
			}
		}
		return data;
	}

	private void addHead(String data, String trol) throws Exception {
		fheadMapping.add(mappingField(data, trol));
	}

	private boolean evalXlsNvd(String filename) {
		Pattern patron = Pattern.compile(REGEXXLS);
		// find() on the upper-cased name succeeds whenever "XLS" appears anywhere in it, for
		// example in "Nomina.xlsx".
		Matcher finder = patron.matcher(filename.toUpperCase());
		return  finder.find();
	}

	private String manageData(HSSFCell cell) {
		// Null cells, blank cells and any type other than string or numeric yield a single space,
		// so a column never drops out of the record.
		String data = " ";
		if (cell != null) {
			switch (cell.getCellType()) {
			case HSSFCell.CELL_TYPE_STRING:
				data = cell.getStringCellValue();
				break;
			case HSSFCell.CELL_TYPE_NUMERIC:
				// stripTrailingZeros together with toPlainString turns 1500.0 into "1500" and
				// 12.50 into "12.5", with no exponent notation.
				data = BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
				break;
			case HSSFCell.CELL_TYPE_BLANK:
				data = " ";
				break;
			}
		}
		return data;
	}

	private void generateFileTxt(List<String> strRecords, String path,
			String fileName) throws IOException {
		String newFile = path.replaceAll(EXCEL, TXT);
		fileName = fileName.replaceAll(EXCEL, TXT);
		File filexls = new File(path);
		// The spreadsheet is deleted before the text file is written.
		if (filexls.exists()) {
			filexls.delete();
		}
		FileWriter file = new FileWriter(newFile);
		BufferedWriter brw = new BufferedWriter(file);
		PrintWriter pwt = new PrintWriter(brw);
		int i = 1;
		for (String record : strRecords) {
			
				// Lines are separated by newlines with none after the last line, and the last line
				// is skipped if it is empty.
				if(i==strRecords.size()&&"".compareTo(record)!=0){
					pwt.print(record);
				}else if(i<strRecords.size()){
					pwt.println(record);
				}
			i++;
		}
		pwt.close();
		file.close();
		// The original FILE value is copied to the original request before FILE is set to the text
		// file name.
		RequestData.getOriginalRequest().findFieldByNameCreate("FILEORIGINAL").setValue(detail.findFieldByName("FILE").getValue());
		detail.findFieldByName("FILE").setValue(fileName);
	}
}
