// Stand-in for the core banking framework's Tperson (outside code that cannot be had):
// a person of the core, by identification (TPERSONA).
package com.torravio.hb.persistence.person;

import java.io.Serializable;

public class Tperson implements Serializable {

	private static final long serialVersionUID = 1L;

	private TpersonKey pk;
	private String ctipoidentificacion;
	private String identificacion;
	private String ctipopersona;

	public Tperson() {
	}

	public Tperson(TpersonKey pPk) {
		this.pk = pPk;
	}

	public TpersonKey getPk() {
		return this.pk;
	}

	public void setPk(TpersonKey pPk) {
		this.pk = pPk;
	}

	public String getCtipoidentificacion() {
		return this.ctipoidentificacion;
	}

	public void setCtipoidentificacion(String pCtipoidentificacion) {
		this.ctipoidentificacion = pCtipoidentificacion;
	}

	public String getIdentificacion() {
		return this.identificacion;
	}

	public void setIdentificacion(String pIdentificacion) {
		this.identificacion = pIdentificacion;
	}

	public String getCtipopersona() {
		return this.ctipopersona;
	}

	public void setCtipopersona(String pCtipopersona) {
		this.ctipopersona = pCtipopersona;
	}

}
