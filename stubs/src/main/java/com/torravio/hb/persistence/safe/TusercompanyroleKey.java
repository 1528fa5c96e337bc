// Stand-in for the core banking framework's TusercompanyroleKey (outside code that cannot be had):
// key of TUSUARIOCOMPANIAROL.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;

public class TusercompanyroleKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cusuario;
	private Integer cpersona_compania;
	private Integer crol;
	private java.sql.Timestamp fhasta;

	public TusercompanyroleKey() {
	}

	public TusercompanyroleKey(String pCusuario, Integer pCpersona_compania, Integer pCrol, java.sql.Timestamp pFhasta) {
		this.cusuario = pCusuario;
		this.cpersona_compania = pCpersona_compania;
		this.crol = pCrol;
		this.fhasta = pFhasta;
	}

	public String getCusuario() {
		return this.cusuario;
	}

	public void setCusuario(String pCusuario) {
		this.cusuario = pCusuario;
	}

	public Integer getCpersona_compania() {
		return this.cpersona_compania;
	}

	public void setCpersona_compania(Integer pCpersona_compania) {
		this.cpersona_compania = pCpersona_compania;
	}

	public Integer getCrol() {
		return this.crol;
	}

	public void setCrol(Integer pCrol) {
		this.crol = pCrol;
	}

	public java.sql.Timestamp getFhasta() {
		return this.fhasta;
	}

	public void setFhasta(java.sql.Timestamp pFhasta) {
		this.fhasta = pFhasta;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TusercompanyroleKey)) {
			return false;
		}
		TusercompanyroleKey k = (TusercompanyroleKey) o;
		return java.util.Objects.equals(this.cusuario, k.cusuario) && java.util.Objects.equals(this.cpersona_compania, k.cpersona_compania) && java.util.Objects.equals(this.crol, k.crol) && java.util.Objects.equals(this.fhasta, k.fhasta);
	}

	public int hashCode() {
		return java.util.Objects.hash(this.cusuario, this.cpersona_compania, this.crol, this.fhasta);
	}

}
