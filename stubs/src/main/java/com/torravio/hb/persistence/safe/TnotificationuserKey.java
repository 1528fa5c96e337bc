// Stand-in for the core banking framework's TnotificationuserKey (outside code that cannot be had):
// key of TUSUARIONOTIFICACIONES.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;

public class TnotificationuserKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;
	private String cusuario;
	private java.sql.Timestamp fnotificacion;

	public TnotificationuserKey() {
	}

	public TnotificationuserKey(Integer pCpersona_compania, String pCusuario, java.sql.Timestamp pFnotificacion) {
		this.cpersona_compania = pCpersona_compania;
		this.cusuario = pCusuario;
		this.fnotificacion = pFnotificacion;
	}

	public Integer getCpersona_compania() {
		return this.cpersona_compania;
	}

	public void setCpersona_compania(Integer pCpersona_compania) {
		this.cpersona_compania = pCpersona_compania;
	}

	public String getCusuario() {
		return this.cusuario;
	}

	public void setCusuario(String pCusuario) {
		this.cusuario = pCusuario;
	}

	public java.sql.Timestamp getFnotificacion() {
		return this.fnotificacion;
	}

	public void setFnotificacion(java.sql.Timestamp pFnotificacion) {
		this.fnotificacion = pFnotificacion;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TnotificationuserKey)) {
			return false;
		}
		TnotificationuserKey k = (TnotificationuserKey) o;
		return java.util.Objects.equals(this.cpersona_compania, k.cpersona_compania) && java.util.Objects.equals(this.cusuario, k.cusuario) && java.util.Objects.equals(this.fnotificacion, k.fnotificacion);
	}

	public int hashCode() {
		return java.util.Objects.hash(this.cpersona_compania, this.cusuario, this.fnotificacion);
	}

}
