package com.torravio.uci.robot;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.uci.core.transform.mapping.Mapper;
import com.torravio.uci.core.transform.parser.DetailParser;
import com.torravio.uci.core.transform.parser.MapParser;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Inicia un mensaje apartir del mensaje
 * 
 */
public class Starter extends Thread {

    /**
     * Log de la aplicacion
     */
    private static final Logger LOG = Logger.getLogger(Starter.class);

    /**
     * Robot
     */
    private UCIRobot robot;

    /**
     * Datos enviados
     */
    private Object data;

    /**
     * Id de la transaccion
     */
    private String id;

    /**
     * Tipo del mensaje
     */
    private String type;

    /**
     * Estructura a utilizar en el mapeo
     */
    private String structure;

    /**
     * Constructor
     * 
     * @param pRobot
     *            Robot
     * @param pData
     *            Datos enviados
     * @param pId
     *            Id de la transaccion
     * @param pType
     *            Tipo del mensaje
     * @param pStructure
     *            Estructura a utilizar en el mapeo
     */
    public Starter(UCIRobot pRobot, Object pData, String pId, String pType, String pStructure) {
        // The thread is named by the message id, which the log lines read back through getName().
        super(pId);
        robot = pRobot;
        data = pData;
        id = pId;
        type = pType;
        structure = pStructure;
    }

    /**
     * Obtiene un <i>Detail</i> apartir de los datos enviados
     * 
     * @return Detail
     * @throws Exception
     *             Errores al obtener el <i>Detail</i>
     */
    private Detail msgToDetail()
            throws Exception {
        try {
            // Without a structure, the data's text is parsed directly. Otherwise it is mapped
            // through MapParser into a Detail, and the data must be Serializable.
            if (structure == null) {
                return Detail.valueOf(data.toString());
            } else {
                MapParser mp = new MapParser(structure);
                mp.parse((Serializable) data);
                DetailParser dp = new DetailParser();
                Mapper map = new Mapper(mp, dp);
                return (Detail) map.getDestiny().serialize();
            }
        } catch (Exception e) {
            // Null goes on to DetailRunnable, which only logs a warning.
            LOG.error("Errores al armar el mensaje", e);
            return null;
        }
    }

    /**
     * Iniciar el envio del mensaje
     */
    public void run() {
        try {
            Detail msg;
            // These cases parse the String as it is and need no database session.
            if ("XML".equals(structure) || "DETAIL".equals(type)) {
                msg = Detail.valueOf((String) data);
            } else {
                LOG.info("[" + getName() + "]: Abriendo una nueva sesion...");
                // Mapping runs inside its own session. msgToDetail catches its own errors, so the
                // close follows. sessionCount only feeds the end-of-process log.
                Helper.setSession(HbSession.getInstance().openSession());
                UCIRobot.sessionCount++;
                msg = msgToDetail();
                LOG.info("[" + getName() + "]: Cerrando una sesion...");
                Helper.closeSession();
                UCIRobot.sessionCount--;
            }
            // Sent on this same thread, not a new one.
            Runnable runnable = new DetailRunnable(id, msg, robot);
            runnable.run();
        } catch (Exception e) {
            LOG.error("Errores al armar el mensaje", e);
            robot.endProcess(id, "Errores al armar el mensaje: " + e.getMessage(), 0L);
        }
    }
}
