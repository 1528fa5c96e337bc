// Stand-in for the core banking framework's Tchannels (outside code that cannot be had):
// the channels (TCANALES).
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

public class Tchannels implements Serializable {

	private static final long serialVersionUID = 1L;

	private TchannelsKey pk;
	private String descripcion;

	public Tchannels() {
	}

	public Tchannels(TchannelsKey pPk) {
		this.pk = pPk;
	}

	public TchannelsKey getPk() {
		return this.pk;
	}

	public void setPk(TchannelsKey pPk) {
		this.pk = pPk;
	}

	public String getDescripcion() {
		return this.descripcion;
	}

	public void setDescripcion(String pDescripcion) {
		this.descripcion = pDescripcion;
	}
}
