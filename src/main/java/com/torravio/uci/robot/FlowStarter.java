package com.torravio.uci.robot;

import com.torravio.dto.management.Detail;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Inicia un hilo de un mensaje completo
 * 
 */
public class FlowStarter extends Thread {

    /**
     * Log de la aplicacion
     */
    private static final Logger LOG = Logger.getLogger(FlowStarter.class);

    /**
     * Robot
     */
    private UCIRobotFlow robot;

    /**
     * Mensaje
     */
    private List<String> messages;

    /**
     * Mensaje
     */
    private List<Detail> details = new LinkedList<Detail>();

    /**
     * Id de la transaccion
     */
    private String id;

    /**
     * Tipo del mensaje
     */
    private String type;

    /**
     * Constructor
     * 
     * @param pRobot
     *            Robot
     * @param pId
     *            Id de la transaccion
     * @param pType
     *            Tipo del mensaje
     */
    public FlowStarter(UCIRobotFlow pRobot, String pId, String pType) {
        // The thread is named by the message id.
        super(pId);
        robot = pRobot;
        id = pId;
        type = pType;
    }

    /**
     * Establece los mensajes
     * 
     * @param pMessages
     *            Mensajes
     */
    public void setMessages(List<String> pMessages) {
        messages = pMessages;
    }

    /**
     * Iniciar la extraccion de los datos
     */
    public void run() {
        try {
            // Only the DETAIL type parses lines. Any other type leaves the list empty, so the flow
            // just ends.
            if ("DETAIL".equals(type)) {
                for (String message : messages)
                    details.add(Detail.valueOf(message));
            }
        } catch (Exception e) {
            // A line that fails to parse stops parsing, but details built before it are still sent
            // below. The stack trace is recorded with a placeholder detail id and zero time.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            LOG.error("Errores al armar el mensaje: ", e);
            e.printStackTrace(pw);
            pw.close();
            String result = sw.toString();
            robot.endSubProcess(id, "UNKNOWN-DETAIL-ID", result, 0L);
            try {
                sw.close();
            } catch (IOException ioe) {
                LOG.error("Errores al cerrar el StringWriter: ", ioe);
            }
        }
        // Details are sent one after another on this thread, 250 ms apart, including a pause after
        // the last.
        for (Detail detail : details) {
            Runnable runnable = new DetailRunnable(id, detail, robot);
            runnable.run();
            try {
                Thread.sleep(250);
            } catch (Exception e) {
                LOG.error("Imposible esperar para seguir el flujo", e);
            }
        }
        // Counts the flow down once, whatever number of details it held.
        robot.endProcess(id);
    }
}
