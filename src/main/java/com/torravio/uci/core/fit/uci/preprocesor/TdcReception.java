package com.torravio.uci.core.fit.uci.preprocesor;

import com.torravio.uci.common.Parameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Copies only the first input line into TDC_<fecha>.txt under uci.input.folder. readLine always
 * returns null, so callers get no records.
 */
public class TdcReception extends BufferedReader {

	private int firstLine = 0;
	/**
	 * Set once per reader, so createNewFile and saveNewData build the same file name.
	 */
	Date fecha = new Date();
	private String path = null;

	public TdcReception(InputStreamReader in) {
		super(in);
	}

	@Override
	public String readLine() throws IOException {

		// obtengo la carpeta de entrada
		try {
			Parameters param = Parameters.getInstance();
			// Read again on every call. If it fails, path stays as it was, null on the first call.
			path = param.getValue("uci.input.folder");

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Obtenemos linea a linea.
		String line = super.readLine();
		if (line == null) {
			return null;
		}

		// el if es para la cabecera.
		if (firstLine == 0) {
			firstLine = 1;

			// Creo el archivo en el folder destino
			try {
				createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// grabamos la linea
			saveNewData(line);

			return null;
		} else {
			return null;
		}
	}

	private void createNewFile() throws Exception {
		File file = new File(path, "/TDC_" + fecha + ".txt");
		file.createNewFile();
	}

	private void saveNewData(String line) {

		FileWriter fichero = null;
		PrintWriter pw = null;

		try {
			// Opened in append mode, so text already in the file is kept.
			fichero = new FileWriter(path + "/TDC_" + fecha + ".txt", true);
			pw = new PrintWriter(fichero);
			pw.println(line);
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Nos aseguramos que se cierra el fichero.
				if (null != fichero)

					fichero.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

}
