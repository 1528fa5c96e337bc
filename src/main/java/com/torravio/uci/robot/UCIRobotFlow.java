package com.torravio.uci.robot;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Robot de flujo de mensajes
 * 
 */
public class UCIRobotFlow extends UCIRobot {

    /**
     * Log de la aplicacion
     */
    private static final Logger LOG = Logger.getLogger(UCIRobotFlow.class);

    /**
     * Constructor
     * 
     * @param pThreadsMax
     *            Numero de Hilos
     * @param pFile
     *            Archivo con los mensajes
     * @throws Exception
     *             Errores al crear el robot de flujo de mensajes
     */
    public UCIRobotFlow(int pThreadsMax, String pFile)
            throws Exception {
        // The type stays "DETAIL", the only one FlowStarter parses.
        super(pThreadsMax, pFile);
    }

    /**
     * Termina el proceso
     * 
     * @param pId
     *            Id del thread
     */
    public synchronized void endProcess(String pId) {
        // Counts a whole flow down without writing a line. Per-detail lines come from
        // endSubProcess.
        threadsCount--;
        if (threadsCount < 0)
            threadsCount = 0;
        LOG.info(Thread.currentThread().getName() + " Faltan finalizar " + threadsCount + " hilos. Sesiones abiertas: " + sessionCount);
        notifyAll();
    }

    /**
     * Ejecucion de una transaccion
     * 
     * @param messages
     *            Datos enviados
     * @throws Exception
     *             Errores en la espera o en el envio del mensaje
     */
    protected synchronized void createMessage(List<String> messages)
            throws Exception {
        // Same limit as in UCIRobot: a maximum of zero or less means no limit.
        if (threadsMax > 0) {
            while (threadsCount >= threadsMax) {
                LOG.info("M\u00e1ximo n\u00famero de mensajes en vuelo: " + threadsCount);
                wait();
            }
        }
        String id = "MSG" + (++thread);
        FlowStarter starter = new FlowStarter(this, id, type);
        starter.setMessages(messages);
        // Unlike UCIRobot.createMessage, the count is not raised here. process() raises it after
        // each call.
        starter.start();
        // Libera el semaforo
        notifyAll();
    }

    /**
     * Ciclo de ejecucion de mensajes
     * 
     * @throws Exception
     *             Errores al ejecutar el proceso
     */
    public synchronized void process()
            throws Exception {
        try {
            LOG.info("Inicia el proceso de ejecucion de flujos de mensajes");
            File f = new File(file);
            out = new PrintStream(new File(f.getAbsolutePath() + ".out"));
            BufferedReader br = new BufferedReader(new FileReader(f));
            // The whole file is read first, and this same list is handed to every flow.
            List<String> messages = new LinkedList<String>();
            String line;
            do {
                line = br.readLine();
                if (line != null) {
                    messages.add(line);
                }
            } while (line != null);
            // Starts exactly threadsMax flows, each sending every line. With zero or less, none
            // start and finish() returns at once. The lock is held until finish() waits, so a flow
            // that ends at once counts itself down only after it was counted.
            while (threadsCount < threadsMax) {
                createMessage(messages);
                threadsCount++;
                LOG.info("N\u00famero de hilos creados: " + threadsCount);
            }
            finish();
        } finally {
            out.close();
        }
    }

    /**
     * Inicio de la aplicacion
     * 
     * @param args
     *            Hilos,Path
     */
    public static void main(String[] args) {
        try {
            // Only threads and path are accepted.
            if (args.length != 2) {
                throw new Exception("Error en el Número de Parámetros: Hilos, Path");
            }
            int threadMax = Integer.parseInt(args[0]);
            String path = args[1];
            UCIRobotFlow robot = new UCIRobotFlow(threadMax, path);
            robot.process();
        } catch (Exception e) {
            LOG.error("Error al procesar el robot de flujos de mensajes", e);
        }
    }
}
