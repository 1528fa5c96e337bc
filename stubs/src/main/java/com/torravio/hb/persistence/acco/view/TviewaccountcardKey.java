// Stand-in for the core banking framework's TviewaccountcardKey (outside code that cannot be had):
// key of VCUENTATARJETA.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;

public class TviewaccountcardKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String numerotarjeta;
	private Integer cpersona_compania;
	private Timestamp fhasta;
	private String ccuenta;

	public TviewaccountcardKey() {
	}

	public TviewaccountcardKey(String pNumerotarjeta, Integer pCpersona_compania, Timestamp pFhasta, String pCcuenta) {
		this.numerotarjeta = pNumerotarjeta;
		this.cpersona_compania = pCpersona_compania;
		this.fhasta = pFhasta;
		this.ccuenta = pCcuenta;
	}

	public String getNumerotarjeta() {
		return this.numerotarjeta;
	}

	public void setNumerotarjeta(String pNumerotarjeta) {
		this.numerotarjeta = pNumerotarjeta;
	}

	public Integer getCpersona_compania() {
		return this.cpersona_compania;
	}

	public void setCpersona_compania(Integer pCpersona_compania) {
		this.cpersona_compania = pCpersona_compania;
	}

	public Timestamp getFhasta() {
		return this.fhasta;
	}

	public void setFhasta(Timestamp pFhasta) {
		this.fhasta = pFhasta;
	}

	public String getCcuenta() {
		return this.ccuenta;
	}

	public void setCcuenta(String pCcuenta) {
		this.ccuenta = pCcuenta;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TviewaccountcardKey)) {
			return false;
		}
		TviewaccountcardKey k = (TviewaccountcardKey) o;
		return eq(this.numerotarjeta, k.numerotarjeta) && eq(this.cpersona_compania, k.cpersona_compania) && eq(this.fhasta, k.fhasta) && eq(this.ccuenta, k.ccuenta);
	}

	public int hashCode() {
		int h = 0;
		h = h * 31 + (this.numerotarjeta == null ? 0 : this.numerotarjeta.hashCode());
		h = h * 31 + (this.cpersona_compania == null ? 0 : this.cpersona_compania.hashCode());
		h = h * 31 + (this.fhasta == null ? 0 : this.fhasta.hashCode());
		h = h * 31 + (this.ccuenta == null ? 0 : this.ccuenta.hashCode());
		return h;
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

}
