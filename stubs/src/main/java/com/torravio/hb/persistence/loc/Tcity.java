// Stand-in for the core banking framework's Tcity (outside code that cannot be had):
// TCIUDADES.
package com.torravio.hb.persistence.loc;

import java.io.Serializable;

public class Tcity implements Serializable {

	private static final long serialVersionUID = 1L;

	private TcityKey pk;
	private String nombre;

	public Tcity() {
	}

	public TcityKey getPk() {
		return this.pk;
	}

	public void setPk(TcityKey pPk) {
		this.pk = pPk;
	}

	public String getNombre() {
		return this.nombre;
	}

	public void setNombre(String pNombre) {
		this.nombre = pNombre;
	}

}
