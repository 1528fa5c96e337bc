// Stand-in for the core banking framework's Tassigmentauthorizer (outside code that cannot be had):
// a transaction assigned to an authorizer (TASIGNACIONAUTORIZADOR).
package com.torravio.hb.persistence.authorization;

import java.io.Serializable;

public class Tassigmentauthorizer implements Serializable {

	private static final long serialVersionUID = 1L;

	private TassigmentauthorizerKey pk;

	public Tassigmentauthorizer() {
	}

	public Tassigmentauthorizer(TassigmentauthorizerKey pPk) {
		this.pk = pPk;
	}

	public TassigmentauthorizerKey getPk() {
		return this.pk;
	}

	public void setPk(TassigmentauthorizerKey pPk) {
		this.pk = pPk;
	}

}
