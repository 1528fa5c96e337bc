// Stand-in for the core banking framework's Ttransactionauthorization (outside code that cannot be had):
// the authorization of a message under one rule (TAUTORIZACIONTRANSACCION).
package com.torravio.hb.persistence.register;

import java.io.Serializable;

public class Ttransactionauthorization implements Serializable {

	private static final long serialVersionUID = 1L;

	private TtransactionauthorizationKey pk;
	private java.sql.Timestamp fhasta;
	private String csubsistema;
	private String ctransaccion;
	private String versiontransaccion;
	private java.sql.Date fcontable;
	private String cestatusautorizacion;
	private Integer csucursal;

	public Ttransactionauthorization() {
	}

	public Ttransactionauthorization(TtransactionauthorizationKey pPk) {
		this.pk = pPk;
	}

	public TtransactionauthorizationKey getPk() {
		return this.pk;
	}

	public void setPk(TtransactionauthorizationKey pPk) {
		this.pk = pPk;
	}

	public java.sql.Timestamp getFhasta() {
		return this.fhasta;
	}

	public void setFhasta(java.sql.Timestamp pFhasta) {
		this.fhasta = pFhasta;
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

	public java.sql.Date getFcontable() {
		return this.fcontable;
	}

	public void setFcontable(java.sql.Date pFcontable) {
		this.fcontable = pFcontable;
	}

	public String getCestatusautorizacion() {
		return this.cestatusautorizacion;
	}

	public void setCestatusautorizacion(String pCestatusautorizacion) {
		this.cestatusautorizacion = pCestatusautorizacion;
	}

	public Integer getCsucursal() {
		return this.csucursal;
	}

	public void setCsucursal(Integer pCsucursal) {
		this.csucursal = pCsucursal;
	}

}
