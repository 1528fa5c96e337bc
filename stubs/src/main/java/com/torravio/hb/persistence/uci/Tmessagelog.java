// Stand-in for the core banking framework's Tmessagelog (outside code that cannot be had):
// a logged message of a session (TLOGMENSAJES).
package com.torravio.hb.persistence.uci;

import java.io.Serializable;

public class Tmessagelog implements Serializable {

	private static final long serialVersionUID = 1L;

	private String numeromensaje;
	private String sesion;
	private String ccanal;
	private java.sql.Timestamp freal;

	public Tmessagelog() {
	}

	public String getNumeromensaje() {
		return this.numeromensaje;
	}

	public void setNumeromensaje(String pNumeromensaje) {
		this.numeromensaje = pNumeromensaje;
	}

	public String getSesion() {
		return this.sesion;
	}

	public void setSesion(String pSesion) {
		this.sesion = pSesion;
	}

	public String getCcanal() {
		return this.ccanal;
	}

	public void setCcanal(String pCcanal) {
		this.ccanal = pCcanal;
	}

	public java.sql.Timestamp getFreal() {
		return this.freal;
	}

	public void setFreal(java.sql.Timestamp pFreal) {
		this.freal = pFreal;
	}

}
