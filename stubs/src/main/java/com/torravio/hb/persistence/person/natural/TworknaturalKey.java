// Stand-in for the core banking framework's TworknaturalKey (outside code that cannot be had):
// key of TNATURALTRABAJO.
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

public class TworknaturalKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona;
	private Integer strabajo;
	private Timestamp fhasta;

	public TworknaturalKey() {
	}

	public TworknaturalKey(Integer pCpersona, Integer pStrabajo, Timestamp pFhasta) {
		this.cpersona = pCpersona;
		this.strabajo = pStrabajo;
		this.fhasta = pFhasta;
	}

	public Integer getCpersona() {
		return this.cpersona;
	}

	public void setCpersona(Integer pCpersona) {
		this.cpersona = pCpersona;
	}

	public Integer getStrabajo() {
		return this.strabajo;
	}

	public void setStrabajo(Integer pStrabajo) {
		this.strabajo = pStrabajo;
	}

	public Timestamp getFhasta() {
		return this.fhasta;
	}

	public void setFhasta(Timestamp pFhasta) {
		this.fhasta = pFhasta;
	}

	@Override
	public boolean equals(Object pOther) {
		if (!(pOther instanceof TworknaturalKey)) {
			return false;
		}
		TworknaturalKey o = (TworknaturalKey) pOther;
		return Objects.equals(this.cpersona, o.cpersona) && Objects.equals(this.strabajo, o.strabajo) && Objects.equals(this.fhasta, o.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.cpersona, this.strabajo, this.fhasta);
	}
}
