// Stand-in for the core banking framework's Tcommandmanagement (outside code that cannot be had):
// how a command is loaded (TGESTIONCOMANDOS).
package com.torravio.hb.persistence.trans;

import java.io.Serializable;

public class Tcommandmanagement implements Serializable {

	private static final long serialVersionUID = 1L;

	private String comando;
	private String ejecutadopor;

	public Tcommandmanagement() {
	}

	public String getComando() {
		return this.comando;
	}

	public void setComando(String pComando) {
		this.comando = pComando;
	}

	public String getEjecutadopor() {
		return this.ejecutadopor;
	}

	public void setEjecutadopor(String pEjecutadopor) {
		this.ejecutadopor = pEjecutadopor;
	}

}
