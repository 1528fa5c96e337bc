// Stand-in for the core banking framework's Tmappingdestiny (outside code that cannot be had):
// a destination field of the mapping between two structures, with its FieldTransform class or fixed value (TMAPEODESTINO).
package com.torravio.hb.persistence.uci;

import java.io.Serializable;

public class Tmappingdestiny implements Serializable {

	private static final long serialVersionUID = 1L;

	private TmappingdestinyKey pk;
	private Integer orden;
	private String transformacion;
	private String valorfijo;

	public Tmappingdestiny() {
	}

	public Tmappingdestiny(TmappingdestinyKey pPk) {
		this.pk = pPk;
	}

	public TmappingdestinyKey getPk() {
		return this.pk;
	}

	public void setPk(TmappingdestinyKey pPk) {
		this.pk = pPk;
	}

	public Integer getOrden() {
		return this.orden;
	}

	public void setOrden(Integer pOrden) {
		this.orden = pOrden;
	}

	public String getTransformacion() {
		return this.transformacion;
	}

	public void setTransformacion(String pTransformacion) {
		this.transformacion = pTransformacion;
	}

	public String getValorfijo() {
		return this.valorfijo;
	}

	public void setValorfijo(String pValorfijo) {
		this.valorfijo = pValorfijo;
	}

}
