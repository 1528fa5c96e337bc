// Stand-in for the core banking framework's Tmappingoriginfield (outside code that cannot be had):
// an origin field whose value feeds a destination field of a mapping (TMAPEOCAMPOORIGEN).
package com.torravio.hb.persistence.uci;

import java.io.Serializable;

public class Tmappingoriginfield implements Serializable {

	private static final long serialVersionUID = 1L;

	private TmappingoriginfieldKey pk;
	private Integer orden;

	public Tmappingoriginfield() {
	}

	public Tmappingoriginfield(TmappingoriginfieldKey pPk) {
		this.pk = pPk;
	}

	public TmappingoriginfieldKey getPk() {
		return this.pk;
	}

	public void setPk(TmappingoriginfieldKey pPk) {
		this.pk = pPk;
	}

	public Integer getOrden() {
		return this.orden;
	}

	public void setOrden(Integer pOrden) {
		this.orden = pOrden;
	}

}
