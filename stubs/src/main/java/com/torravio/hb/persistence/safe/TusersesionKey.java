// Stand-in for the core banking framework's TusersesionKey (outside code that cannot be had):
// key of TUSUARIOSESIONES.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;

public class TusersesionKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sesion;
	private java.sql.Timestamp fhasta;

	public TusersesionKey() {
	}

	public TusersesionKey(String pSesion, java.sql.Timestamp pFhasta) {
		this.sesion = pSesion;
		this.fhasta = pFhasta;
	}

	public String getSesion() {
		return this.sesion;
	}

	public void setSesion(String pSesion) {
		this.sesion = pSesion;
	}

	public java.sql.Timestamp getFhasta() {
		return this.fhasta;
	}

	public void setFhasta(java.sql.Timestamp pFhasta) {
		this.fhasta = pFhasta;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TusersesionKey)) {
			return false;
		}
		TusersesionKey k = (TusersesionKey) o;
		return java.util.Objects.equals(this.sesion, k.sesion) && java.util.Objects.equals(this.fhasta, k.fhasta);
	}

	public int hashCode() {
		return java.util.Objects.hash(this.sesion, this.fhasta);
	}

}
