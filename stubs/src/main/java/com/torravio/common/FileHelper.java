// Stand-in for the core banking framework's FileHelper (outside code that cannot be had):
// reads and writes text files (UTF-8), creating the folders of the written file; tells a file's charset.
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

	/** UTF-8 when the bytes are valid UTF-8, otherwise ISO-8859-1. */
	public static String getCharset(File pFile) throws Exception {
		try {
			StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(FileUtils.readFileToByteArray(pFile)));
			return "UTF-8";
		} catch (java.nio.charset.CharacterCodingException e) {
			return "ISO-8859-1";
		}
	}
	/** El texto de un flujo (ISO-8859-1, como el flujo ASCII de un CLOB). */
	public static String readStream(java.io.InputStream pStream) throws Exception {
		return org.apache.commons.io.IOUtils.toString(pStream, StandardCharsets.ISO_8859_1);
	}
}
