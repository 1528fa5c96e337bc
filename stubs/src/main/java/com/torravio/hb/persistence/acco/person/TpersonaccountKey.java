// Stand-in for the core banking framework's TpersonaccountKey (outside code that cannot be had):
// key of TPERSONACUENTA.
package com.torravio.hb.persistence.acco.person;

import java.io.Serializable;

public class TpersonaccountKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona;
	private String ccuenta;
	private Integer cpersona_compania;
	private java.sql.Timestamp fhasta;

	public TpersonaccountKey() {
	}

	public TpersonaccountKey(Integer pCpersona, String pCcuenta, Integer pCpersona_compania, java.sql.Timestamp pFhasta) {
		this.cpersona = pCpersona;
		this.ccuenta = pCcuenta;
		this.cpersona_compania = pCpersona_compania;
		this.fhasta = pFhasta;
	}

	public Integer getCpersona() {
		return this.cpersona;
	}

	public void setCpersona(Integer pCpersona) {
		this.cpersona = pCpersona;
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
		if (!(o instanceof TpersonaccountKey)) {
			return false;
		}
		TpersonaccountKey k = (TpersonaccountKey) o;
		return java.util.Objects.equals(this.cpersona, k.cpersona) && java.util.Objects.equals(this.ccuenta, k.ccuenta) && java.util.Objects.equals(this.cpersona_compania, k.cpersona_compania) && java.util.Objects.equals(this.fhasta, k.fhasta);
	}

	public int hashCode() {
		return java.util.Objects.hash(this.cpersona, this.ccuenta, this.cpersona_compania, this.fhasta);
	}

}
