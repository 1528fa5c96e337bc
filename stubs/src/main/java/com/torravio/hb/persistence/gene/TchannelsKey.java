// Stand-in for the core banking framework's TchannelsKey (outside code that cannot be had):
// key of TCANALES.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;

public class TchannelsKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ccanal;
	private Timestamp fhasta;

	public TchannelsKey() {
	}

	public TchannelsKey(String pCcanal, Timestamp pFhasta) {
		this.ccanal = pCcanal;
		this.fhasta = pFhasta;
	}

	public String getCcanal() {
		return this.ccanal;
	}

	public void setCcanal(String pCcanal) {
		this.ccanal = pCcanal;
	}

	public Timestamp getFhasta() {
		return this.fhasta;
	}

	public void setFhasta(Timestamp pFhasta) {
		this.fhasta = pFhasta;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TchannelsKey)) {
			return false;
		}
		TchannelsKey k = (TchannelsKey) o;
		return eq(this.ccanal, k.ccanal) && eq(this.fhasta, k.fhasta);
	}

	public int hashCode() {
		return (this.ccanal == null ? 0 : this.ccanal.hashCode()) * 31 + (this.fhasta == null ? 0 : this.fhasta.hashCode());
	}

	public String toString() {
		return this.ccanal + "," + this.fhasta;
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
