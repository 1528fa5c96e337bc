// Stand-in for the core banking framework's TaccountKey (outside code that cannot be had):
// key of TCUENTA.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;

public class TaccountKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ccuenta;
	private Integer cpersona_compania;
	private java.sql.Timestamp fhasta;

	public TaccountKey() {
	}

	public TaccountKey(String pCcuenta, Integer pCpersona_compania, java.sql.Timestamp pFhasta) {
		this.ccuenta = pCcuenta;
		this.cpersona_compania = pCpersona_compania;
		this.fhasta = pFhasta;
	}

	public String getCcuenta() {
		return this.ccuenta;
	}

	public void setCcuenta(String pCcuenta) {
		this.ccuenta = pCcuenta;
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
		if (!(o instanceof TaccountKey)) {
			return false;
		}
		TaccountKey k = (TaccountKey) o;
		return java.util.Objects.equals(this.ccuenta, k.ccuenta) && java.util.Objects.equals(this.cpersona_compania, k.cpersona_compania) && java.util.Objects.equals(this.fhasta, k.fhasta);
	}

	public int hashCode() {
		return java.util.Objects.hash(this.ccuenta, this.cpersona_compania, this.fhasta);
	}

}
