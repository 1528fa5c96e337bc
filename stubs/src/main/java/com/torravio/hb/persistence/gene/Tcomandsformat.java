// Stand-in for the core banking framework's Tcomandsformat (outside code that cannot be had):
// a hot-loaded command format (TFORMATOCOMANDOS).
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

public class Tcomandsformat implements Serializable {

	private static final long serialVersionUID = 1L;

	private TcomandsformatKey pk;
	private String formato;

	public Tcomandsformat() {
	}

	public Tcomandsformat(TcomandsformatKey pPk) {
		this.pk = pPk;
	}

	public TcomandsformatKey getPk() {
		return this.pk;
	}

	public void setPk(TcomandsformatKey pPk) {
		this.pk = pPk;
	}

	public String getFormato() {
		return this.formato;
	}

	public void setFormato(String pFormato) {
		this.formato = pFormato;
	}

}
