// Stand-in for the core banking framework's TmessagelotedetailKey (outside code that cannot be had):
// key of TLOTEMENSAJESDETALLE.
package com.torravio.hb.persistence.lote;

import java.io.Serializable;

public class TmessagelotedetailKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer numerolote;
	private java.sql.Date fechalote;
	private Integer stransaccion;

	public TmessagelotedetailKey() {
	}

	public TmessagelotedetailKey(Integer pNumerolote, java.sql.Date pFechalote, Integer pStransaccion) {
		this.numerolote = pNumerolote;
		this.fechalote = pFechalote;
		this.stransaccion = pStransaccion;
	}

	public Integer getNumerolote() {
		return this.numerolote;
	}

	public void setNumerolote(Integer pNumerolote) {
		this.numerolote = pNumerolote;
	}

	public java.sql.Date getFechalote() {
		return this.fechalote;
	}

	public void setFechalote(java.sql.Date pFechalote) {
		this.fechalote = pFechalote;
	}

	public Integer getStransaccion() {
		return this.stransaccion;
	}

	public void setStransaccion(Integer pStransaccion) {
		this.stransaccion = pStransaccion;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TmessagelotedetailKey)) {
			return false;
		}
		TmessagelotedetailKey k = (TmessagelotedetailKey) o;
		return java.util.Objects.equals(this.numerolote, k.numerolote) && java.util.Objects.equals(this.fechalote, k.fechalote) && java.util.Objects.equals(this.stransaccion, k.stransaccion);
	}

	public int hashCode() {
		return java.util.Objects.hash(this.numerolote, this.fechalote, this.stransaccion);
	}

}
