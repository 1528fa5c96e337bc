// Stand-in for the core banking framework's TdeviceKey (outside code that cannot be had):
// key of TDISPOSITIVO.
package com.torravio.hb.persistence.uci;

import java.io.Serializable;

public class TdeviceKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ccanal;
	private String cdispositivo;

	public TdeviceKey() {
	}

	public TdeviceKey(String pCcanal, String pCdispositivo) {
		this.ccanal = pCcanal;
		this.cdispositivo = pCdispositivo;
	}

	public String getCcanal() {
		return this.ccanal;
	}

	public void setCcanal(String pCcanal) {
		this.ccanal = pCcanal;
	}

	public String getCdispositivo() {
		return this.cdispositivo;
	}

	public void setCdispositivo(String pCdispositivo) {
		this.cdispositivo = pCdispositivo;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TdeviceKey)) {
			return false;
		}
		TdeviceKey k = (TdeviceKey) o;
		return eq(this.ccanal, k.ccanal) && eq(this.cdispositivo, k.cdispositivo);
	}

	public int hashCode() {
		return (this.ccanal == null ? 0 : this.ccanal.hashCode()) * 31 + (this.cdispositivo == null ? 0 : this.cdispositivo.hashCode());
	}

	public String toString() {
		return this.ccanal + "," + this.cdispositivo;
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
