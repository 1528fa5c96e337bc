// Stand-in for the core banking framework's PlainFileReader (outside code that cannot be had):
// a plain text file read line by line; each line is a record (String).
package com.torravio.common;

import java.io.BufferedReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PlainFileReader extends FileReader {

	private final BufferedReader reader;

	public PlainFileReader(String pFile) throws Exception {
		this.reader = Files.newBufferedReader(Paths.get(pFile), StandardCharsets.UTF_8);
	}

	public Object nextRecord() throws Exception {
		return this.reader.readLine();
	}

	public void close() throws Exception {
		this.reader.close();
	}
}
