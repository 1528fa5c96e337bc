// Stand-in for the core banking framework's Tlotetransactionsfile (outside code that cannot be had):
// an uploaded batch file waiting to be worked (TLOTETRANSACCIONESARCHIVO).
package com.torravio.hb.persistence.lote;

import java.io.Serializable;

public class Tlotetransactionsfile implements Serializable {

	private static final long serialVersionUID = 1L;

	private TlotetransactionsfileKey pk;
	private String codigoarchivolote;
	private String estatusproceso;
	private String cusuario;
	private String csubsistema_transaccion;
	private String ctransaccion;

	public Tlotetransactionsfile() {
	}

	public Tlotetransactionsfile(TlotetransactionsfileKey pPk) {
		this.pk = pPk;
	}

	public TlotetransactionsfileKey getPk() {
		return this.pk;
	}

	public void setPk(TlotetransactionsfileKey pPk) {
		this.pk = pPk;
	}

	public String getCodigoarchivolote() {
		return this.codigoarchivolote;
	}

	public void setCodigoarchivolote(String pCodigoarchivolote) {
		this.codigoarchivolote = pCodigoarchivolote;
	}

	public String getEstatusproceso() {
		return this.estatusproceso;
	}

	public void setEstatusproceso(String pEstatusproceso) {
		this.estatusproceso = pEstatusproceso;
	}

	public String getCusuario() {
		return this.cusuario;
	}

	public void setCusuario(String pCusuario) {
		this.cusuario = pCusuario;
	}

	public String getCsubsistema_transaccion() {
		return this.csubsistema_transaccion;
	}

	public void setCsubsistema_transaccion(String pCsubsistema_transaccion) {
		this.csubsistema_transaccion = pCsubsistema_transaccion;
	}

	public String getCtransaccion() {
		return this.ctransaccion;
	}

	public void setCtransaccion(String pCtransaccion) {
		this.ctransaccion = pCtransaccion;
	}

}
