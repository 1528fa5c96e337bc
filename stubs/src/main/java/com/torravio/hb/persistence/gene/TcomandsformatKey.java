// Stand-in for the core banking framework's TcomandsformatKey (outside code that cannot be had):
// key of TFORMATOCOMANDOS.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

public class TcomandsformatKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String comando;
	private java.sql.Timestamp fhasta;

	public TcomandsformatKey() {
	}

	public TcomandsformatKey(String pComando, java.sql.Timestamp pFhasta) {
		this.comando = pComando;
		this.fhasta = pFhasta;
	}

	public String getComando() {
		return this.comando;
	}

	public void setComando(String pComando) {
		this.comando = pComando;
	}

	public java.sql.Timestamp getFhasta() {
		return this.fhasta;
	}

	public void setFhasta(java.sql.Timestamp pFhasta) {
		this.fhasta = pFhasta;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TcomandsformatKey)) {
			return false;
		}
		TcomandsformatKey k = (TcomandsformatKey) o;
		return java.util.Objects.equals(this.comando, k.comando) && java.util.Objects.equals(this.fhasta, k.fhasta);
	}

	public int hashCode() {
		return java.util.Objects.hash(this.comando, this.fhasta);
	}

}
