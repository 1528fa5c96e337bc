// Stand-in for the core banking framework's TtransactionitemstructureKey (outside code that cannot be had):
// key of TTRANSACCIONITEMESTRUCTURA.
package com.torravio.hb.persistence.uci;

import java.io.Serializable;

public class TtransactionitemstructureKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String csubsistema;
	private String ctransaccion;
	private String versiontransaccion;
	private Integer codigo;
	private String ccanal;
	private String tipo;
	private java.sql.Timestamp fhasta;

	public TtransactionitemstructureKey() {
	}

	public TtransactionitemstructureKey(String pCsubsistema, String pCtransaccion, String pVersiontransaccion, Integer pCodigo, String pCcanal, String pTipo, java.sql.Timestamp pFhasta) {
		this.csubsistema = pCsubsistema;
		this.ctransaccion = pCtransaccion;
		this.versiontransaccion = pVersiontransaccion;
		this.codigo = pCodigo;
		this.ccanal = pCcanal;
		this.tipo = pTipo;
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

	public Integer getCodigo() {
		return this.codigo;
	}

	public void setCodigo(Integer pCodigo) {
		this.codigo = pCodigo;
	}

	public String getCcanal() {
		return this.ccanal;
	}

	public void setCcanal(String pCcanal) {
		this.ccanal = pCcanal;
	}

	public String getTipo() {
		return this.tipo;
	}

	public void setTipo(String pTipo) {
		this.tipo = pTipo;
	}

	public java.sql.Timestamp getFhasta() {
		return this.fhasta;
	}

	public void setFhasta(java.sql.Timestamp pFhasta) {
		this.fhasta = pFhasta;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TtransactionitemstructureKey)) {
			return false;
		}
		TtransactionitemstructureKey k = (TtransactionitemstructureKey) o;
		return java.util.Objects.equals(this.csubsistema, k.csubsistema) && java.util.Objects.equals(this.ctransaccion, k.ctransaccion) && java.util.Objects.equals(this.versiontransaccion, k.versiontransaccion) && java.util.Objects.equals(this.codigo, k.codigo) && java.util.Objects.equals(this.ccanal, k.ccanal) && java.util.Objects.equals(this.tipo, k.tipo) && java.util.Objects.equals(this.fhasta, k.fhasta);
	}

	public int hashCode() {
		return java.util.Objects.hash(this.csubsistema, this.ctransaccion, this.versiontransaccion, this.codigo, this.ccanal, this.tipo, this.fhasta);
	}

}
