// Stand-in for the core banking framework's TmessagestructureKey (outside code that cannot be had):
// key of TESTRUCTURAMENSAJE.
package com.torravio.hb.persistence.uci;

import java.io.Serializable;
import java.sql.Timestamp;

public class TmessagestructureKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cestructura;
	private Timestamp fhasta;

	public TmessagestructureKey() {
	}

	public TmessagestructureKey(String pCestructura, Timestamp pFhasta) {
		this.cestructura = pCestructura;
		this.fhasta = pFhasta;
	}

	public String getCestructura() {
		return this.cestructura;
	}

	public void setCestructura(String pCestructura) {
		this.cestructura = pCestructura;
	}

	public Timestamp getFhasta() {
		return this.fhasta;
	}

	public void setFhasta(Timestamp pFhasta) {
		this.fhasta = pFhasta;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TmessagestructureKey)) {
			return false;
		}
		TmessagestructureKey k = (TmessagestructureKey) o;
		return eq(this.cestructura, k.cestructura) && eq(this.fhasta, k.fhasta);
	}

	public int hashCode() {
		int h = 0;
		h = h * 31 + (this.cestructura == null ? 0 : this.cestructura.hashCode());
		h = h * 31 + (this.fhasta == null ? 0 : this.fhasta.hashCode());
		return h;
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

}
