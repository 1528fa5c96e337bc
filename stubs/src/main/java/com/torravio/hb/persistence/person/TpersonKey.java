// Stand-in for the core banking framework's TpersonKey (outside code that cannot be had):
// key of TPERSONA.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;

public class TpersonKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona;
	private Timestamp fhasta;

	public TpersonKey() {
	}

	public TpersonKey(Integer pCpersona, Timestamp pFhasta) {
		this.cpersona = pCpersona;
		this.fhasta = pFhasta;
	}

	public Integer getCpersona() {
		return this.cpersona;
	}

	public void setCpersona(Integer pCpersona) {
		this.cpersona = pCpersona;
	}

	public Timestamp getFhasta() {
		return this.fhasta;
	}

	public void setFhasta(Timestamp pFhasta) {
		this.fhasta = pFhasta;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TpersonKey)) {
			return false;
		}
		TpersonKey k = (TpersonKey) o;
		return eq(this.cpersona, k.cpersona) && eq(this.fhasta, k.fhasta);
	}

	public int hashCode() {
		int h = 0;
		h = h * 31 + (this.cpersona == null ? 0 : this.cpersona.hashCode());
		h = h * 31 + (this.fhasta == null ? 0 : this.fhasta.hashCode());
		return h;
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

}
