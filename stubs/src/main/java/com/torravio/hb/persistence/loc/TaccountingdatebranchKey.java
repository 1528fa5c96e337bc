// Stand-in for the core banking framework's TaccountingdatebranchKey (outside code that cannot be had):
// key of TSUCURSALFECHACONTABLE.
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Timestamp;

public class TaccountingdatebranchKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;
	private Integer csucursal;
	private Timestamp fhasta;

	public TaccountingdatebranchKey() {
	}

	public TaccountingdatebranchKey(Integer pCpersona_compania, Integer pCsucursal, Timestamp pFhasta) {
		this.cpersona_compania = pCpersona_compania;
		this.csucursal = pCsucursal;
		this.fhasta = pFhasta;
	}

	public Integer getCpersona_compania() {
		return this.cpersona_compania;
	}

	public void setCpersona_compania(Integer pCpersona_compania) {
		this.cpersona_compania = pCpersona_compania;
	}

	public Integer getCsucursal() {
		return this.csucursal;
	}

	public void setCsucursal(Integer pCsucursal) {
		this.csucursal = pCsucursal;
	}

	public Timestamp getFhasta() {
		return this.fhasta;
	}

	public void setFhasta(Timestamp pFhasta) {
		this.fhasta = pFhasta;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TaccountingdatebranchKey)) {
			return false;
		}
		TaccountingdatebranchKey k = (TaccountingdatebranchKey) o;
		return eq(this.cpersona_compania, k.cpersona_compania) && eq(this.csucursal, k.csucursal) && eq(this.fhasta, k.fhasta);
	}

	public int hashCode() {
		int h = 0;
		h = h * 31 + (this.cpersona_compania == null ? 0 : this.cpersona_compania.hashCode());
		h = h * 31 + (this.csucursal == null ? 0 : this.csucursal.hashCode());
		h = h * 31 + (this.fhasta == null ? 0 : this.fhasta.hashCode());
		return h;
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

}
