package com.torravio.uci.robot;

import com.torravio.common.helper.FormatDates;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Robot que ejecuta mensajes MENSAJE
 * 
 */
public class UCIRobot {

    /**
     * Log de la aplicacion
     */
    private static final Logger LOG = Logger.getLogger(UCIRobot.class);

    /**
     * Numero maximo de hilos
     */
    protected int threadsMax = 10;

    /**
     * Numero de hilos creados
     */
    protected int threadsCount = 0;

    /**
     * Numero de sesiones abiertas
     */
    protected static int sessionCount = 0;

    /**
     * Numero de hilo
     */
    protected int thread = 0;

    /**
     * Tipo de mensaje
     */
    protected String type = "DETAIL";

    /**
     * Archivo con las transacciones
     */
    protected String file;

    /**
     * Salida para el archivo que contendra las respuestas
     */
    protected PrintStream out;

    /**
     * Espera a que se terminen de enviar todos los mensajes
     * 
     * @throws Exception
     *             Errores en la espera del termino del envio de todos los mensajes
     */
    public synchronized void finish()
            throws Exception {
        // Blocks until every started message has called endProcess. Each such call wakes this
        // wait.
        while (threadsCount > 0)
            wait();
    }

    /**
     * Termina el proceso
     * 
     * @param pId
     *            Id del thread
     * @param pResult
     *            Resultado del proceso
     * @param time
     *            Tiempo de duracion del proceso
     */
    public synchronized void endProcess(String pId, String pResult, Long time) {
        // The count never goes below zero.
        threadsCount--;
        if (threadsCount < 0)
            threadsCount = 0;
        // A single message uses its own id as the detail id.
        endSubProcess(pId, pId, pResult, time);
        LOG.info(Thread.currentThread().getName() + " Faltan finalizar " + threadsCount +
                " hilos. Sesiones abiertas: " + sessionCount);
        // Wakes both finish() and any createMessage waiting for a free slot.
        notifyAll();
    }

    /**
     * Termina el proceso
     * 
     * @param pId
     *            Id del thread
     * @param detailId
     *            Id del detail
     * @param pResult
     *            Resultado del proceso
     * @param time
     *            Tiempo de duracion del proceso
     */
    public synchronized void endSubProcess(String pId, String detailId, String pResult, Long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mms.SS");
        // The elapsed milliseconds are wrapped in a Date, formatted with the time-count format and
        // given an "s" suffix.
        String timeLength = FormatDates.getInstance().getTimeCountFormat().format(new Date(time)) + "s";
        // Line layout: timestamp-thread-id-(detailId)[duration]>>result.
        out.println(sdf.format(new Date()) + "-" + thread + "-" + pId + "-(" + detailId + ")[" + timeLength +
                "]>>" + pResult);
    }

    /**
     * Ejecucion de una transaccion
     * 
     * @param pData
     *            Datos enviados
     * @param pStructure
     *            Estructura a utilizar en el mapeo
     * @throws Exception
     *             Errores en la espera o en el envio del mensaje
     */
    protected synchronized void createMessage(Object pData, String pStructure)
            throws Exception {
        // A maximum of zero or less means no limit.
        if (threadsMax > 0) {
            // wait() releases the lock so that endProcess can free a slot.
            while (threadsCount >= threadsMax) {
                LOG.warn("M\u00e1ximo n\u00famero de mensajes en vuelo: " + threadsCount);
                wait();
            }
        }
        // Ids run MSG1, MSG2 and so on for each robot.
        String id = "MSG" + (++thread);
        Starter st = new Starter(this, pData, id, type, pStructure);
        st.start();
        // Counted while still holding the lock, so the Starter's synchronized endProcess cannot
        // run before this increment.
        threadsCount++;
        LOG.warn("N\u00famero de hilos creados: " + threadsCount);
        // Libera el semaforo
        notifyAll();
    }

    /**
     * Constructor
     * 
     * @param pThreadsMax
     *            Numero de Hilos
     * @param pType
     *            Tipo del Mensaje
     * @param pFile
     *            Archivo con los mensajes
     */
    public UCIRobot(int pThreadsMax, String pType, String pFile) {
        threadsMax = pThreadsMax;
        type = pType;
        file = pFile;
    }

    /**
     * Constructor
     * 
     * @param pThreadsMax
     *            Numero de Hilos
     * @param pFile
     *            Archivo con los mensajes
     */
    public UCIRobot(int pThreadsMax, String pFile) {
        // Keeps the default type "DETAIL".
        threadsMax = pThreadsMax;
        file = pFile;
    }

    /**
     * Ciclo de ejecucion de mensajes
     * 
     * @throws Exception
     *             Errores en la lectura de mensajes
     */
    public void process()
            throws Exception {
        try {
            LOG.info("Inicia el proceso de ejecucion de mensajes automaticos");
            File f = new File(file);
            // Results go next to the input: "/data/msgs.txt" writes "/data/msgs.txt.out". The file
            // is opened before any message, so endSubProcess has a stream.
            out = new PrintStream(new File(f.getAbsolutePath() + ".out"));
            BufferedReader br = new BufferedReader(new FileReader(f));
            String line;
            do {
                line = br.readLine();
                // Every line, empty ones included, becomes one message.
                if (line != null)
                    createMessage(line, null);
            } while (line != null);
            // Waits for all messages before the finally closes the output, so late results still
            // reach the file.
            finish();
        } finally {
            out.close();
        }
    }

    /**
     * Inicio de la aplicacion
     * 
     * @param args
     *            Hilos,Tipo,Path
     */
    public static void main(String[] args) {
        try {
            // Two arguments mean threads and path. Three mean threads, type and path.
            if (args.length < 2 || args.length > 3) {
                throw new Exception("Error en el N\ufffdmero de Par\ufffdmetros: Hilos,Tipo (FML,XML,DETAIL),Path");
            }
            boolean shortCall = args.length == 2;
            int threadMax = Integer.parseInt(args[0]);
            UCIRobot robot;
            if (shortCall) {
                String path = args[1];
                robot = new UCIRobot(threadMax, path);
            } else {
                String type = args[1];
                String path = args[2];
                robot = new UCIRobot(threadMax, type, path);
            }
            robot.process();
        } catch (Exception e) {
            LOG.error(e, e);
        }
    }
}
