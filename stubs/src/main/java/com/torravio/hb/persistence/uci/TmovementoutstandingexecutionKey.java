// Stand-in for the core banking framework's TmovementoutstandingexecutionKey (outside code that cannot be had):
// key of TMOVIMIENTOPENDIENTEEJECUCION.
package com.torravio.hb.persistence.uci;

import java.io.Serializable;

public class TmovementoutstandingexecutionKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String numeromensaje;
	private java.sql.Timestamp fhasta;

	public TmovementoutstandingexecutionKey() {
	}

	public TmovementoutstandingexecutionKey(String pNumeromensaje, java.sql.Timestamp pFhasta) {
		this.numeromensaje = pNumeromensaje;
		this.fhasta = pFhasta;
	}

	public String getNumeromensaje() {
		return this.numeromensaje;
	}

	public void setNumeromensaje(String pNumeromensaje) {
		this.numeromensaje = pNumeromensaje;
	}

	public java.sql.Timestamp getFhasta() {
		return this.fhasta;
	}

	public void setFhasta(java.sql.Timestamp pFhasta) {
		this.fhasta = pFhasta;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TmovementoutstandingexecutionKey)) {
			return false;
		}
		TmovementoutstandingexecutionKey k = (TmovementoutstandingexecutionKey) o;
		return java.util.Objects.equals(this.numeromensaje, k.numeromensaje) && java.util.Objects.equals(this.fhasta, k.fhasta);
	}

	public int hashCode() {
		return java.util.Objects.hash(this.numeromensaje, this.fhasta);
	}

}
