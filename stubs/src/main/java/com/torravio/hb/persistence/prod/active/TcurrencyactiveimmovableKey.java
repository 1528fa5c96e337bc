// Stand-in for the core banking framework's TcurrencyactiveimmovableKey (outside code that cannot be had):
// key of TMONEDAACTIVOSFIJOS.
package com.torravio.hb.persistence.prod.active;

import java.io.Serializable;
import java.sql.Timestamp;

public class TcurrencyactiveimmovableKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;
	private String csubsistema;
	private String cgrupoproducto;
	private String cproducto;
	private String ctipobanca;
	private String cmoneda;
	private Timestamp fhasta;

	public TcurrencyactiveimmovableKey() {
	}

	public TcurrencyactiveimmovableKey(Integer pCpersona_compania, String pCsubsistema, String pCgrupoproducto, String pCproducto, String pCtipobanca, String pCmoneda, Timestamp pFhasta) {
		this.cpersona_compania = pCpersona_compania;
		this.csubsistema = pCsubsistema;
		this.cgrupoproducto = pCgrupoproducto;
		this.cproducto = pCproducto;
		this.ctipobanca = pCtipobanca;
		this.cmoneda = pCmoneda;
		this.fhasta = pFhasta;
	}

	public Integer getCpersona_compania() {
		return this.cpersona_compania;
	}

	public void setCpersona_compania(Integer pCpersona_compania) {
		this.cpersona_compania = pCpersona_compania;
	}

	public String getCsubsistema() {
		return this.csubsistema;
	}

	public void setCsubsistema(String pCsubsistema) {
		this.csubsistema = pCsubsistema;
	}

	public String getCgrupoproducto() {
		return this.cgrupoproducto;
	}

	public void setCgrupoproducto(String pCgrupoproducto) {
		this.cgrupoproducto = pCgrupoproducto;
	}

	public String getCproducto() {
		return this.cproducto;
	}

	public void setCproducto(String pCproducto) {
		this.cproducto = pCproducto;
	}

	public String getCtipobanca() {
		return this.ctipobanca;
	}

	public void setCtipobanca(String pCtipobanca) {
		this.ctipobanca = pCtipobanca;
	}

	public String getCmoneda() {
		return this.cmoneda;
	}

	public void setCmoneda(String pCmoneda) {
		this.cmoneda = pCmoneda;
	}

	public Timestamp getFhasta() {
		return this.fhasta;
	}

	public void setFhasta(Timestamp pFhasta) {
		this.fhasta = pFhasta;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TcurrencyactiveimmovableKey)) {
			return false;
		}
		TcurrencyactiveimmovableKey k = (TcurrencyactiveimmovableKey) o;
		return eq(this.cpersona_compania, k.cpersona_compania) && eq(this.csubsistema, k.csubsistema) && eq(this.cgrupoproducto, k.cgrupoproducto) && eq(this.cproducto, k.cproducto) && eq(this.ctipobanca, k.ctipobanca) && eq(this.cmoneda, k.cmoneda) && eq(this.fhasta, k.fhasta);
	}

	public int hashCode() {
		int h = 0;
		h = h * 31 + (this.cpersona_compania == null ? 0 : this.cpersona_compania.hashCode());
		h = h * 31 + (this.csubsistema == null ? 0 : this.csubsistema.hashCode());
		h = h * 31 + (this.cgrupoproducto == null ? 0 : this.cgrupoproducto.hashCode());
		h = h * 31 + (this.cproducto == null ? 0 : this.cproducto.hashCode());
		h = h * 31 + (this.ctipobanca == null ? 0 : this.ctipobanca.hashCode());
		h = h * 31 + (this.cmoneda == null ? 0 : this.cmoneda.hashCode());
		h = h * 31 + (this.fhasta == null ? 0 : this.fhasta.hashCode());
		return h;
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

}
