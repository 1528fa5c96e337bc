// Stand-in for the core banking framework's Tnotificationuser (outside code that cannot be had):
// a notification for a user (TUSUARIONOTIFICACIONES).
package com.torravio.hb.persistence.safe;

import java.io.Serializable;

public class Tnotificationuser implements Serializable {

	private static final long serialVersionUID = 1L;

	private TnotificationuserKey pk;
	private String csubsistema;
	private String ctransaccion;
	private String versiontransaccion;
	private String textonotificacion;
	private String numeromensaje;
	private java.sql.Timestamp fproceso;

	public Tnotificationuser() {
	}

	public Tnotificationuser(TnotificationuserKey pPk) {
		this.pk = pPk;
	}

	public TnotificationuserKey getPk() {
		return this.pk;
	}

	public void setPk(TnotificationuserKey pPk) {
		this.pk = pPk;
	}

	public String getCsubsistema() {
		return this.csubsistema;
	}

	public void setCsubsistema(String pCsubsistema) {
		this.csubsistema = pCsubsistema;
	}

	public String getCtransaccion() {
		return this.ctransaccion;
	}

	public void setCtransaccion(String pCtransaccion) {
		this.ctransaccion = pCtransaccion;
	}

	public String getVersiontransaccion() {
		return this.versiontransaccion;
	}

	public void setVersiontransaccion(String pVersiontransaccion) {
		this.versiontransaccion = pVersiontransaccion;
	}

	public String getTextonotificacion() {
		return this.textonotificacion;
	}

	public void setTextonotificacion(String pTextonotificacion) {
		this.textonotificacion = pTextonotificacion;
	}

	public String getNumeromensaje() {
		return this.numeromensaje;
	}

	public void setNumeromensaje(String pNumeromensaje) {
		this.numeromensaje = pNumeromensaje;
	}

	public java.sql.Timestamp getFproceso() {
		return this.fproceso;
	}

	public void setFproceso(java.sql.Timestamp pFproceso) {
		this.fproceso = pFproceso;
	}

}
