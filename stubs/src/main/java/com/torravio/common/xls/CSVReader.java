// Stand-in for the core banking framework's CSVReader (outside code that cannot be had):
// a delimited text file; each line is a record, the list (ArrayList<String>) of its values.
package com.torravio.common.xls;

import com.torravio.common.PlainFileReader;

import java.util.ArrayList;

public class CSVReader extends PlainFileReader {

	private final char separator;

	public CSVReader(String pFile, char pSeparator) throws Exception {
		super(pFile);
		this.separator = pSeparator;
	}

	public Object nextRecord() throws Exception {
		String line = (String) super.nextRecord();
		if (line == null) {
			return null;
		}
		ArrayList<String> values = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i <= line.length(); i++) {
			if (i == line.length() || line.charAt(i) == this.separator) {
				values.add(line.substring(start, i));
				start = i + 1;
			}
		}
		return values;
	}
}
