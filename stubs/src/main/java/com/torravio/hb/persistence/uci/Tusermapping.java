// Stand-in for the core banking framework's Tusermapping (outside code that cannot be had):
// TMAPEOUSUARIOS.
package com.torravio.hb.persistence.uci;

import java.io.Serializable;

public class Tusermapping implements Serializable {

	private static final long serialVersionUID = 1L;

	private TusermappingKey pk;
	private String cusuario;

	public Tusermapping() {
	}

	public TusermappingKey getPk() {
		return this.pk;
	}

	public void setPk(TusermappingKey pPk) {
		this.pk = pPk;
	}

	public String getCusuario() {
		return this.cusuario;
	}

	public void setCusuario(String pCusuario) {
		this.cusuario = pCusuario;
	}

}
