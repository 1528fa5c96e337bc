package com.torravio.uci.robot;

import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.uci.client.UCIClient;

import org.apache.log4j.Logger;

/**
 * Hilo para mandar mensajes de a uno
 * 
 */
public class DetailRunnable implements Runnable {

    /**
     * Log de la aplicacion
     */
    private static final Logger LOG = Logger.getLogger(DetailRunnable.class);

    /**
     * Id del mensaje
     */
    private String id;

    /**
     * Mensaje
     */
    private Detail detail;

    /**
     * Robot al que pertenece el mensaje
     */
    private UCIRobot robot;

    /**
     * Constructor
     * 
     * @param pId
     *            Id del mensaje
     * @param pDetail
     *            Mensaje
     * @param pRobot
     *            Robot al que pertenece el mensaje
     */
    public DetailRunnable(String pId, Detail pDetail, UCIRobot pRobot) {
        id = pId;
        detail = pDetail;
        robot = pRobot;
    }

    /**
     * Envio del mensaje
     */
    public void run() {
        if (detail != null) {
            // Each send clears the message id and sets _AUTOLOTE to "1", creating that field if
            // the message lacks it.
            detail.setMessageId(null);
            detail.findFieldByNameCreate("_AUTOLOTE").setValue("1");
            // Key for the result line. For example, subsystem "01", transaction "0001", version
            // "01" and type "MAN" give "01-0001-01-MAN". concat fails if any part is null.
            String detailId = detail.getSubsystem().concat("-").concat(detail.getTransaction()).
                    concat("-").concat(detail.getVersion()).concat("-").concat(detail.getType());
            Long beginTime = System.currentTimeMillis();
            Detail reply = UCIClient.send(detail);
            Long elapsedTime = System.currentTimeMillis() - beginTime;
            GeneralResponse response = reply.getResponse();
            String result = response.getUserMessage();
            if (!"0".equals(response.getCode())) {
                System.out.println("## Respuesta de error: " + result);
            }
            if (response.getStackTrace() != null) {
                result = result + "\n" + response.getStackTrace();
            }
            // A flow writes one line per detail here, and FlowStarter counts the thread down once
            // at the end. Other robots count down here.
            if (robot instanceof UCIRobotFlow) {
                robot.endSubProcess(id, detailId, result, elapsedTime);
            } else {
                robot.endProcess(id, result, elapsedTime);
            }
        } else {
            // A message that could not be built gets its result line too, so the robot ends.
            LOG.warn("Mensaje no armado");
            robot.endProcess(id, "Mensaje no armado", 0L);
        }
    }
}
