package com.torravio.uci.robot;

import com.torravio.common.FileReader;
import com.torravio.common.PlainFileReader;
import com.torravio.common.xls.CSVReader;

import java.io.File;
import java.io.PrintStream;

import org.apache.log4j.Logger;

/**
 * Robot que ejecuta mensajes MAPEADOS
 *
 */
public class UCIRobotMapeo extends UCIRobot {

    /**
     * Log de la aplicacion
     */
    private static final Logger LOG = Logger.getLogger(UCIRobotMapeo.class);

    /**
     * Lector de archivos
     */
    private FileReader reader;

    /**
     * Estructura a utilizar en el mapeo
     */
    private String structure;

    /**
     * Constructor
     *
     * @param pThreadsMax Numero de Hilos
     * @param pType       Tipo del Mensaje
     * @param pFile       Archivo con los mensajes
     * @param pStructure  Estructura a utilizar en el mapeo
     * @throws Exception Errores en el proceso
     */
    public UCIRobotMapeo(int pThreadsMax, String pType, String pFile, String pStructure)
            throws Exception {
        // main passes type "XML", which is not "DETAIL", so in Starter the structure alone decides
        // whether records are mapped.
        super(pThreadsMax, pType, pFile);
        structure = pStructure;
        // Structure "XML" reads records from a plain file, and Starter sends them without mapping.
        // Any other structure reads tab-separated records and maps them with that structure.
        if ("XML".equals(pStructure)) {
            // The reader is created here in the constructor, before process() runs.
            reader = new PlainFileReader(file);
        } else {
            reader = new CSVReader(file, '\t');
        }
    }

    /**
     * Ciclo de ejecucion de mensajes
     *
     * @throws Exception Error al procesar el archivo de mensajes mapeados
     */
    public void process()
            throws Exception {
        try {
            LOG.info("Inicia el proceso de ejecucion de mensajes mapeados");
            File f = new File(file);
            out = new PrintStream(new File(f.getAbsolutePath() + ".out"));
            Object m;
            do {
                // A null record ends the loop. Each record goes to Starter as it was read.
                m = reader.nextRecord();
                if (m != null) {
                    createMessage(m, structure);
                }
            } while (m != null);
            finish();
        } finally {
            // The reader is closed even when reading or waiting fails.
            reader.close();
            out.close();
        }
    }

    /**
     * Inicio de la aplicacion
     *
     * @param args Hilos,Path,Estructura
     */
    public static void main(String[] args) {
        try {
            if (args.length != 3) {
                throw new Exception("Error en el Número de Parámetros: Hilos,Path,Estructura");
            }
            int threadMax = Integer.parseInt(args[0]);
            String path = args[1];
            String structure = args[2];
            UCIRobotMapeo robot = new UCIRobotMapeo(threadMax, "XML", path, structure);
            robot.process();
        } catch (Exception e) {
            LOG.error("Error al procesar el robot de mapeo", e);
        }
    }
}
