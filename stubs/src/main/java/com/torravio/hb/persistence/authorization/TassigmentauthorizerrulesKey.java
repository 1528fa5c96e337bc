// Stand-in for the core banking framework's TassigmentauthorizerrulesKey (outside code that cannot be had):
// key of TASIGNACIONAUTORIZADORREGLAS.
package com.torravio.hb.persistence.authorization;

import java.io.Serializable;

public class TassigmentauthorizerrulesKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cusuario;
	private String csubsistema;
	private String ctransaccion;
	private String versiontransaccion;
	private Integer creglaautorizacion;
	private java.sql.Timestamp fhasta;

	public TassigmentauthorizerrulesKey() {
	}

	public TassigmentauthorizerrulesKey(String pCusuario, String pCsubsistema, String pCtransaccion, String pVersiontransaccion, Integer pCreglaautorizacion, java.sql.Timestamp pFhasta) {
		this.cusuario = pCusuario;
		this.csubsistema = pCsubsistema;
		this.ctransaccion = pCtransaccion;
		this.versiontransaccion = pVersiontransaccion;
		this.creglaautorizacion = pCreglaautorizacion;
		this.fhasta = pFhasta;
	}

	public String getCusuario() {
		return this.cusuario;
	}

	public void setCusuario(String pCusuario) {
		this.cusuario = pCusuario;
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

	public Integer getCreglaautorizacion() {
		return this.creglaautorizacion;
	}

	public void setCreglaautorizacion(Integer pCreglaautorizacion) {
		this.creglaautorizacion = pCreglaautorizacion;
	}

	public java.sql.Timestamp getFhasta() {
		return this.fhasta;
	}

	public void setFhasta(java.sql.Timestamp pFhasta) {
		this.fhasta = pFhasta;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TassigmentauthorizerrulesKey)) {
			return false;
		}
		TassigmentauthorizerrulesKey k = (TassigmentauthorizerrulesKey) o;
		return java.util.Objects.equals(this.cusuario, k.cusuario) && java.util.Objects.equals(this.csubsistema, k.csubsistema) && java.util.Objects.equals(this.ctransaccion, k.ctransaccion) && java.util.Objects.equals(this.versiontransaccion, k.versiontransaccion) && java.util.Objects.equals(this.creglaautorizacion, k.creglaautorizacion) && java.util.Objects.equals(this.fhasta, k.fhasta);
	}

	public int hashCode() {
		return java.util.Objects.hash(this.cusuario, this.csubsistema, this.ctransaccion, this.versiontransaccion, this.creglaautorizacion, this.fhasta);
	}

}
