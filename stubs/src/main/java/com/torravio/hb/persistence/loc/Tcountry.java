// Stand-in for the core banking framework's Tcountry (outside code that cannot be had):
// TPAISES.
package com.torravio.hb.persistence.loc;

import java.io.Serializable;

public class Tcountry implements Serializable {

	private static final long serialVersionUID = 1L;

	private TcountryKey pk;
	private String nacionalidad;

	public Tcountry() {
	}

	public TcountryKey getPk() {
		return this.pk;
	}

	public void setPk(TcountryKey pPk) {
		this.pk = pPk;
	}

	public String getNacionalidad() {
		return this.nacionalidad;
	}

	public void setNacionalidad(String pNacionalidad) {
		this.nacionalidad = pNacionalidad;
	}

}
