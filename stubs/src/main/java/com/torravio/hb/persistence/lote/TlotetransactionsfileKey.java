// Stand-in for the core banking framework's TlotetransactionsfileKey (outside code that cannot be had):
// key of TLOTETRANSACCIONESARCHIVO.
package com.torravio.hb.persistence.lote;

import java.io.Serializable;

public class TlotetransactionsfileKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer sarchivo;

	public TlotetransactionsfileKey() {
	}

	public TlotetransactionsfileKey(Integer pSarchivo) {
		this.sarchivo = pSarchivo;
	}

	public Integer getSarchivo() {
		return this.sarchivo;
	}

	public void setSarchivo(Integer pSarchivo) {
		this.sarchivo = pSarchivo;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TlotetransactionsfileKey)) {
			return false;
		}
		TlotetransactionsfileKey k = (TlotetransactionsfileKey) o;
		return java.util.Objects.equals(this.sarchivo, k.sarchivo);
	}

	public int hashCode() {
		return java.util.Objects.hash(this.sarchivo);
	}

}
