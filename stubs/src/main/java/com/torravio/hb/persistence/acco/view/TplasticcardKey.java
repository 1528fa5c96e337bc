// Stand-in for the core banking framework's TplasticcardKey (outside code that cannot be had):
// key of TTARJETAPLASTICO.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

public class TplasticcardKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String numerotarjeta;
	private Integer cpersona_compania;
	private java.sql.Timestamp fhasta;

	public TplasticcardKey() {
	}

	public TplasticcardKey(String pNumerotarjeta, Integer pCpersona_compania, java.sql.Timestamp pFhasta) {
		this.numerotarjeta = pNumerotarjeta;
		this.cpersona_compania = pCpersona_compania;
		this.fhasta = pFhasta;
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

	public java.sql.Timestamp getFhasta() {
		return this.fhasta;
	}

	public void setFhasta(java.sql.Timestamp pFhasta) {
		this.fhasta = pFhasta;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TplasticcardKey)) {
			return false;
		}
		TplasticcardKey k = (TplasticcardKey) o;
		return java.util.Objects.equals(this.numerotarjeta, k.numerotarjeta) && java.util.Objects.equals(this.cpersona_compania, k.cpersona_compania) && java.util.Objects.equals(this.fhasta, k.fhasta);
	}

	public int hashCode() {
		return java.util.Objects.hash(this.numerotarjeta, this.cpersona_compania, this.fhasta);
	}

}
