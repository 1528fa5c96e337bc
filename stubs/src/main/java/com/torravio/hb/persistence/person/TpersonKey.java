// Stand-in for the core banking framework's TpersonKey (outside code that cannot be had):
// key of TPERSONA.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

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

	@Override
	public boolean equals(Object pOther) {
		if (!(pOther instanceof TpersonKey)) {
			return false;
		}
		TpersonKey o = (TpersonKey) pOther;
		return Objects.equals(this.cpersona, o.cpersona) && Objects.equals(this.fhasta, o.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.cpersona, this.fhasta);
	}
}
