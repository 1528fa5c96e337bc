// Stand-in for the core banking framework's Tusersesion (outside code that cannot be had):
// a user session (TUSUARIOSESIONES).
package com.torravio.hb.persistence.safe;

import java.io.Serializable;

public class Tusersesion implements Serializable {

	private static final long serialVersionUID = 1L;

	private TusersesionKey pk;
	private String cusuario;
	private String ccanal;

	public Tusersesion() {
	}

	public Tusersesion(TusersesionKey pPk) {
		this.pk = pPk;
	}

	public TusersesionKey getPk() {
		return this.pk;
	}

	public void setPk(TusersesionKey pPk) {
		this.pk = pPk;
	}

	public String getCusuario() {
		return this.cusuario;
	}

	public void setCusuario(String pCusuario) {
		this.cusuario = pCusuario;
	}

	public String getCcanal() {
		return this.ccanal;
	}

	public void setCcanal(String pCcanal) {
		this.ccanal = pCcanal;
	}

}
