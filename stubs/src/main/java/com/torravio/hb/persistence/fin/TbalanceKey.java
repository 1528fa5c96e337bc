// Stand-in for the core banking framework's TbalanceKey (outside code that cannot be had):
// key of TSALDOS.
package com.torravio.hb.persistence.fin;

import java.io.Serializable;

public class TbalanceKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ccuenta;
	private String categoria;
	private Integer cpersona_compania;
	private java.sql.Timestamp fhasta;

	public TbalanceKey() {
	}

	public TbalanceKey(String pCcuenta, String pCategoria, Integer pCpersona_compania, java.sql.Timestamp pFhasta) {
		this.ccuenta = pCcuenta;
		this.categoria = pCategoria;
		this.cpersona_compania = pCpersona_compania;
		this.fhasta = pFhasta;
	}

	public String getCcuenta() {
		return this.ccuenta;
	}

	public void setCcuenta(String pCcuenta) {
		this.ccuenta = pCcuenta;
	}

	public String getCategoria() {
		return this.categoria;
	}

	public void setCategoria(String pCategoria) {
		this.categoria = pCategoria;
	}

	public Integer getCpersona_compania() {
		return this.cpersona_compania;
	}

	public void setCpersona_compania(Integer pCpersona_compania) {
		this.cpersona_compania = pCpersona_compania;
	}

	public java.sql.Timestamp getFhasta() {
		return this.fhasta;
	}

	public void setFhasta(java.sql.Timestamp pFhasta) {
		this.fhasta = pFhasta;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TbalanceKey)) {
			return false;
		}
		TbalanceKey k = (TbalanceKey) o;
		return java.util.Objects.equals(this.ccuenta, k.ccuenta) && java.util.Objects.equals(this.categoria, k.categoria) && java.util.Objects.equals(this.cpersona_compania, k.cpersona_compania) && java.util.Objects.equals(this.fhasta, k.fhasta);
	}

	public int hashCode() {
		return java.util.Objects.hash(this.ccuenta, this.categoria, this.cpersona_compania, this.fhasta);
	}

}
