// Stand-in for the core banking framework's Tmessagelote (outside code that cannot be had):
// a batch (lote) of messages (TLOTEMENSAJES).
package com.torravio.hb.persistence.lote;

import java.io.Serializable;

public class Tmessagelote implements Serializable {

	private static final long serialVersionUID = 1L;

	private TmessageloteKey pk;
	private String estatus;
	private String csubsistema;
	private String ctransaccion;
	private String versiontransaccion;
	private String cestructura;
	private Integer numeroerroresproceso;
	private java.sql.Date fproceso;
	private String cusuario_proceso;
	private Integer cpersona_compania;
	private String ctipolote;
	private Integer cpersona_compania_origen;
	private Integer csucursal_origen;
	private Integer coficina_origen;

	public Tmessagelote() {
	}

	public Tmessagelote(TmessageloteKey pPk) {
		this.pk = pPk;
	}

	public Tmessagelote(TmessageloteKey pPk, Integer pCpersona_compania, String pCsubsistema, String pCtransaccion, String pVersiontransaccion, Integer pCpersona_compania_origen, Integer pCsucursal_origen, Integer pCoficina_origen, String pCestructura) {
		this.pk = pPk;
		this.cpersona_compania = pCpersona_compania;
		this.csubsistema = pCsubsistema;
		this.ctransaccion = pCtransaccion;
		this.versiontransaccion = pVersiontransaccion;
		this.cpersona_compania_origen = pCpersona_compania_origen;
		this.csucursal_origen = pCsucursal_origen;
		this.coficina_origen = pCoficina_origen;
		this.cestructura = pCestructura;
	}

	public TmessageloteKey getPk() {
		return this.pk;
	}

	public void setPk(TmessageloteKey pPk) {
		this.pk = pPk;
	}

	public String getEstatus() {
		return this.estatus;
	}

	public void setEstatus(String pEstatus) {
		this.estatus = pEstatus;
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

	public String getCestructura() {
		return this.cestructura;
	}

	public void setCestructura(String pCestructura) {
		this.cestructura = pCestructura;
	}

	public Integer getNumeroerroresproceso() {
		return this.numeroerroresproceso;
	}

	public void setNumeroerroresproceso(Integer pNumeroerroresproceso) {
		this.numeroerroresproceso = pNumeroerroresproceso;
	}

	public java.sql.Date getFproceso() {
		return this.fproceso;
	}

	public void setFproceso(java.sql.Date pFproceso) {
		this.fproceso = pFproceso;
	}

	public String getCusuario_proceso() {
		return this.cusuario_proceso;
	}

	public void setCusuario_proceso(String pCusuario_proceso) {
		this.cusuario_proceso = pCusuario_proceso;
	}

	public Integer getCpersona_compania() {
		return this.cpersona_compania;
	}

	public void setCpersona_compania(Integer pCpersona_compania) {
		this.cpersona_compania = pCpersona_compania;
	}

	public String getCtipolote() {
		return this.ctipolote;
	}

	public void setCtipolote(String pCtipolote) {
		this.ctipolote = pCtipolote;
	}

	public Integer getCpersona_compania_origen() {
		return this.cpersona_compania_origen;
	}

	public void setCpersona_compania_origen(Integer pCpersona_compania_origen) {
		this.cpersona_compania_origen = pCpersona_compania_origen;
	}

	public Integer getCsucursal_origen() {
		return this.csucursal_origen;
	}

	public void setCsucursal_origen(Integer pCsucursal_origen) {
		this.csucursal_origen = pCsucursal_origen;
	}

	public Integer getCoficina_origen() {
		return this.coficina_origen;
	}

	public void setCoficina_origen(Integer pCoficina_origen) {
		this.coficina_origen = pCoficina_origen;
	}

}
