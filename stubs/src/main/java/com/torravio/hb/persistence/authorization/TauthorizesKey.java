// Stand-in for the core banking framework's TauthorizesKey (outside code that cannot be had):
// key of TAUTORIZADORES.
package com.torravio.hb.persistence.authorization;

import java.io.Serializable;

public class TauthorizesKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cusuario;
	private java.sql.Timestamp fhasta;

	public TauthorizesKey() {
	}

	public TauthorizesKey(String pCusuario, java.sql.Timestamp pFhasta) {
		this.cusuario = pCusuario;
		this.fhasta = pFhasta;
	}

	public String getCusuario() {
		return this.cusuario;
	}

	public void setCusuario(String pCusuario) {
		this.cusuario = pCusuario;
	}

	public java.sql.Timestamp getFhasta() {
		return this.fhasta;
	}

	public void setFhasta(java.sql.Timestamp pFhasta) {
		this.fhasta = pFhasta;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TauthorizesKey)) {
			return false;
		}
		TauthorizesKey k = (TauthorizesKey) o;
		return java.util.Objects.equals(this.cusuario, k.cusuario) && java.util.Objects.equals(this.fhasta, k.fhasta);
	}

	public int hashCode() {
		return java.util.Objects.hash(this.cusuario, this.fhasta);
	}

}
