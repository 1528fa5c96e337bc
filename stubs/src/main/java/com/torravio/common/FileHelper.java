// Stand-in for the core banking framework's FileHelper (outside code that cannot be had):
// reads and writes text files (UTF-8), creating the folders of the written file.
package com.torravio.common;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

public class FileHelper {

	public static void writeFile(String pPath, String pContent) throws Exception {
		FileUtils.writeStringToFile(new File(pPath), pContent, StandardCharsets.UTF_8);
	}

	public static String readFile(String pPath) throws Exception {
		return FileUtils.readFileToString(new File(pPath), StandardCharsets.UTF_8);
	}
}
