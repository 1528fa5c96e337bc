// Stand-in for the core banking framework's CompressorUtils (outside code that cannot be had):
// GZIP of a message's UTF-8 text.
package com.torravio.common.helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

public class CompressorUtils {

	public static byte[] compress(String pText) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(out);
		gz.write(pText.getBytes("UTF-8"));
		gz.close();
		return out.toByteArray();
	}

	/** El texto descomprimido (un String). */
	public static Serializable decompress(byte[] pData) throws IOException {
		GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(pData));
		try {
			return new String(IOUtils.toByteArray(gz), "UTF-8");
		} finally {
			gz.close();
		}
	}
}
