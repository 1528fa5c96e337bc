// Stand-in for the core banking framework's MailMessage (outside code that cannot be had): a mail
// to one recipient. The mail server is a host: each mail is written to a file of the folder named
// by mail.folder in mail.properties (a system property overrides it).
package com.torravio.common;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;

public class MailMessage {

	private static int sequence;

	private final String subject;
	private final String body;
	private final String to;

	public MailMessage(String pSubject, String pBody, String pTo) {
		this.subject = pSubject;
		this.body = pBody;
		this.to = pTo;
	}

	/** Escribe el correo en la carpeta de correo: destinatario, asunto y cuerpo. */
	public void send() throws Exception {
		File folder = new File(System.getProperty("mail.folder", PropertiesHandler.getConfig("mail").getString("mail.folder")));
		folder.mkdirs();
		File file;
		synchronized (MailMessage.class) {
			file = new File(folder, "correo-" + System.currentTimeMillis() + "-" + (++sequence) + ".txt");
		}
		Files.write(file.toPath(), ("To: " + this.to + "\nSubject: " + this.subject + "\n\n" + this.body + "\n").getBytes(StandardCharsets.UTF_8));
		TorravioLogger.getLogger().info("Correo a " + this.to + " en " + file);
	}
}
