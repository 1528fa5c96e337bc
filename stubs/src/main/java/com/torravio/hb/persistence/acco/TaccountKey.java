// Stand-in for the core banking framework's TaccountKey (outside code that cannot be had):
// key of TCUENTA.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Timestamp;

public class TaccountKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ccuenta;
	private Timestamp fhasta;
	private Integer cpersona_compania;

	public TaccountKey() {
	}

	public TaccountKey(String pCcuenta, Timestamp pFhasta, Integer pCpersona_compania) {
		this.ccuenta = pCcuenta;
		this.fhasta = pFhasta;
		this.cpersona_compania = pCpersona_compania;
	}

	public String getCcuenta() {
		return this.ccuenta;
	}

	public void setCcuenta(String pCcuenta) {
		this.ccuenta = pCcuenta;
	}

	public Timestamp getFhasta() {
		return this.fhasta;
	}

	public void setFhasta(Timestamp pFhasta) {
		this.fhasta = pFhasta;
	}

	public Integer getCpersona_compania() {
		return this.cpersona_compania;
	}

	public void setCpersona_compania(Integer pCpersona_compania) {
		this.cpersona_compania = pCpersona_compania;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TaccountKey)) {
			return false;
		}
		TaccountKey k = (TaccountKey) o;
		return eq(this.ccuenta, k.ccuenta) && eq(this.fhasta, k.fhasta) && eq(this.cpersona_compania, k.cpersona_compania);
	}

	public int hashCode() {
		int h = 0;
		h = h * 31 + (this.ccuenta == null ? 0 : this.ccuenta.hashCode());
		h = h * 31 + (this.fhasta == null ? 0 : this.fhasta.hashCode());
		h = h * 31 + (this.cpersona_compania == null ? 0 : this.cpersona_compania.hashCode());
		return h;
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

}
