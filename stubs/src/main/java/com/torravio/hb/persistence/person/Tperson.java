// Stand-in for the core banking framework's Tperson (outside code that cannot be had):
// TPERSONA (only the properties the replication to the legacy client tables uses).
package com.torravio.hb.persistence.person;

import java.io.Serializable;

public class Tperson implements Serializable {

	private static final long serialVersionUID = 1L;

	private TpersonKey pk;
	private String identificacion;
	private String ctipoidentificacion;

	public Tperson() {
	}

	public TpersonKey getPk() {
		return this.pk;
	}

	public void setPk(TpersonKey pPk) {
		this.pk = pPk;
	}

	public String getIdentificacion() {
		return this.identificacion;
	}

	public void setIdentificacion(String pIdentificacion) {
		this.identificacion = pIdentificacion;
	}

	public String getCtipoidentificacion() {
		return this.ctipoidentificacion;
	}

	public void setCtipoidentificacion(String pCtipoidentificacion) {
		this.ctipoidentificacion = pCtipoidentificacion;
	}

}
