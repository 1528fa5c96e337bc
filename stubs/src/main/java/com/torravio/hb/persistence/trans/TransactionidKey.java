// Stand-in for the core banking framework's TransactionidKey (outside code that cannot be had):
// key of TTRANSACCIONES.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;

public class TransactionidKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String csubsistema;
	private String ctransaccion;
	private String versiontransaccion;

	public TransactionidKey() {
	}

	public TransactionidKey(String pCsubsistema, String pCtransaccion, String pVersiontransaccion) {
		this.csubsistema = pCsubsistema;
		this.ctransaccion = pCtransaccion;
		this.versiontransaccion = pVersiontransaccion;
	}

	public String getCsubsistema() {
		return this.csubsistema;
	}

	public void setCsubsistema(String pCsubsistema) {
		this.csubsistema = pCsubsistema;
	}

	public String getCtransaccion() {
		return this.ctransaccion;
	}

	public void setCtransaccion(String pCtransaccion) {
		this.ctransaccion = pCtransaccion;
	}

	public String getVersiontransaccion() {
		return this.versiontransaccion;
	}

	public void setVersiontransaccion(String pVersiontransaccion) {
		this.versiontransaccion = pVersiontransaccion;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TransactionidKey)) {
			return false;
		}
		TransactionidKey k = (TransactionidKey) o;
		return eq(this.csubsistema, k.csubsistema) && eq(this.ctransaccion, k.ctransaccion) && eq(this.versiontransaccion, k.versiontransaccion);
	}

	public int hashCode() {
		return (this.csubsistema == null ? 0 : this.csubsistema.hashCode()) * 31 + (this.ctransaccion == null ? 0 : this.ctransaccion.hashCode()) * 31 + (this.versiontransaccion == null ? 0 : this.versiontransaccion.hashCode());
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
