// Stand-in for the core banking framework's Tmessagestructurefields (outside code that cannot be had):
// a field of a message structure: order, position and length in a plain frame, type and format (TESTRUCTURAMENSAJECAMPOS).
package com.torravio.hb.persistence.uci;

import java.io.Serializable;

public class Tmessagestructurefields implements Serializable {

	private static final long serialVersionUID = 1L;

	private TmessagestructurefieldsKey pk;
	private Integer orden;
	private Integer posicion;
	private Integer longitud;
	private String tipodato;
	private String formato;

	public Tmessagestructurefields() {
	}

	public Tmessagestructurefields(TmessagestructurefieldsKey pPk) {
		this.pk = pPk;
	}

	public TmessagestructurefieldsKey getPk() {
		return this.pk;
	}

	public void setPk(TmessagestructurefieldsKey pPk) {
		this.pk = pPk;
	}

	public Integer getOrden() {
		return this.orden;
	}

	public void setOrden(Integer pOrden) {
		this.orden = pOrden;
	}

	public Integer getPosicion() {
		return this.posicion;
	}

	public void setPosicion(Integer pPosicion) {
		this.posicion = pPosicion;
	}

	public Integer getLongitud() {
		return this.longitud;
	}

	public void setLongitud(Integer pLongitud) {
		this.longitud = pLongitud;
	}

	public String getTipodato() {
		return this.tipodato;
	}

	public void setTipodato(String pTipodato) {
		this.tipodato = pTipodato;
	}

	public String getFormato() {
		return this.formato;
	}

	public void setFormato(String pFormato) {
		this.formato = pFormato;
	}

}
