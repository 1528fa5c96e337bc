// Stand-in for the core banking framework's TsolicitudecardslogKey (outside code that cannot be had):
// key of TSOLICITUDTARJETASLOG.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

public class TsolicitudecardslogKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;
	private java.sql.Timestamp fsolicitud;

	public TsolicitudecardslogKey() {
	}

	public TsolicitudecardslogKey(Integer pCpersona_compania, java.sql.Timestamp pFsolicitud) {
		this.cpersona_compania = pCpersona_compania;
		this.fsolicitud = pFsolicitud;
	}

	public Integer getCpersona_compania() {
		return this.cpersona_compania;
	}

	public void setCpersona_compania(Integer pCpersona_compania) {
		this.cpersona_compania = pCpersona_compania;
	}

	public java.sql.Timestamp getFsolicitud() {
		return this.fsolicitud;
	}

	public void setFsolicitud(java.sql.Timestamp pFsolicitud) {
		this.fsolicitud = pFsolicitud;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TsolicitudecardslogKey)) {
			return false;
		}
		TsolicitudecardslogKey k = (TsolicitudecardslogKey) o;
		return java.util.Objects.equals(this.cpersona_compania, k.cpersona_compania) && java.util.Objects.equals(this.fsolicitud, k.fsolicitud);
	}

	public int hashCode() {
		return java.util.Objects.hash(this.cpersona_compania, this.fsolicitud);
	}

}
