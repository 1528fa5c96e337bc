/*
 * Appends timestamped lines to logs/canal-<channel>.log, a path relative to the working directory,
 * and keeps one cached instance per channel name.
 */
package com.torravio.uci.client;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitacora de los mensajes de un canal: logs/canal-NOMBRE.log.
 */
public class ChannelLogger {

	private static final Map<String, ChannelLogger> LOGGERS = new HashMap<String, ChannelLogger>();

	private final File file;

	private ChannelLogger(String channel) {
		file = new File("logs", "canal-" + channel + ".log");
		file.getParentFile().mkdirs();
	}

	public static synchronized ChannelLogger getInstance(String channel) {
		ChannelLogger logger = LOGGERS.get(channel);
		if (logger == null) {
			logger = new ChannelLogger(channel);
			LOGGERS.put(channel, logger);
		}
		return logger;
	}

	public synchronized void addMessage(String message, boolean error) {
		// The file is reopened in append mode on every call. The instance lock keeps lines of one
		// channel from interleaving, and a write failure goes to UCILogger instead of reaching the
		// caller.
		try (FileWriter out = new FileWriter(file, true)) {
			out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + (error ? " ERROR " : " ") + message + "\n");
		} catch (IOException e) {
			UCILogger.getInstance().throwing(e);
		}
	}
}
