// Stand-in for the core banking framework's Tmovementoutstandingexecution (outside code that cannot be had):
// a movement pending to be applied on the teller system (TMOVIMIENTOPENDIENTEEJECUCION).
package com.torravio.hb.persistence.uci;

import java.io.Serializable;

public class Tmovementoutstandingexecution implements Serializable {

	private static final long serialVersionUID = 1L;

	private TmovementoutstandingexecutionKey pk;
	private java.sql.Clob mensajexml;
	private Integer intentos;
	private String codigorespuesta;

	public Tmovementoutstandingexecution() {
	}

	public Tmovementoutstandingexecution(TmovementoutstandingexecutionKey pPk) {
		this.pk = pPk;
	}

	public TmovementoutstandingexecutionKey getPk() {
		return this.pk;
	}

	public void setPk(TmovementoutstandingexecutionKey pPk) {
		this.pk = pPk;
	}

	public java.sql.Clob getMensajexml() {
		return this.mensajexml;
	}

	public void setMensajexml(java.sql.Clob pMensajexml) {
		this.mensajexml = pMensajexml;
	}

	public Integer getIntentos() {
		return this.intentos;
	}

	public void setIntentos(Integer pIntentos) {
		this.intentos = pIntentos;
	}

	public String getCodigorespuesta() {
		return this.codigorespuesta;
	}

	public void setCodigorespuesta(String pCodigorespuesta) {
		this.codigorespuesta = pCodigorespuesta;
	}

}
