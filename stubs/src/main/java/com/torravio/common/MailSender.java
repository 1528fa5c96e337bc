// Stand-in for the core banking framework's MailSender (outside code that cannot be had): sends
// one mail when run, through the MailMessage stand-in (written to the mail folder).
package com.torravio.common;

public class MailSender implements Runnable {

	private final MailMessage message;

	public MailSender(String pSubject, String pBody, String pTo) {
		this.message = new MailMessage(pSubject, pBody, pTo);
	}

	public void run() {
		try {
			this.message.send();
		} catch (Exception e) {
			throw new IllegalStateException("No se pudo enviar el correo: " + e.getMessage(), e);
		}
	}
}
