// Stand-in for the core banking framework's TmessageloteKey (outside code that cannot be had):
// key of TLOTEMENSAJES.
package com.torravio.hb.persistence.lote;

import java.io.Serializable;

public class TmessageloteKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private java.sql.Date fechalote;
	private Integer numerolote;

	public TmessageloteKey() {
	}

	public TmessageloteKey(java.sql.Date pFechalote, Integer pNumerolote) {
		this.fechalote = pFechalote;
		this.numerolote = pNumerolote;
	}

	public java.sql.Date getFechalote() {
		return this.fechalote;
	}

	public void setFechalote(java.sql.Date pFechalote) {
		this.fechalote = pFechalote;
	}

	public Integer getNumerolote() {
		return this.numerolote;
	}

	public void setNumerolote(Integer pNumerolote) {
		this.numerolote = pNumerolote;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TmessageloteKey)) {
			return false;
		}
		TmessageloteKey k = (TmessageloteKey) o;
		return java.util.Objects.equals(this.fechalote, k.fechalote) && java.util.Objects.equals(this.numerolote, k.numerolote);
	}

	public int hashCode() {
		return java.util.Objects.hash(this.fechalote, this.numerolote);
	}

}
