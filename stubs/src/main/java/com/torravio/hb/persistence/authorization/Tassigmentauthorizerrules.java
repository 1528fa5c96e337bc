// Stand-in for the core banking framework's Tassigmentauthorizerrules (outside code that cannot be had):
// an authorization rule assigned to an authorizer (TASIGNACIONAUTORIZADORREGLAS).
package com.torravio.hb.persistence.authorization;

import java.io.Serializable;

public class Tassigmentauthorizerrules implements Serializable {

	private static final long serialVersionUID = 1L;

	private TassigmentauthorizerrulesKey pk;

	public Tassigmentauthorizerrules() {
	}

	public Tassigmentauthorizerrules(TassigmentauthorizerrulesKey pPk) {
		this.pk = pPk;
	}

	public TassigmentauthorizerrulesKey getPk() {
		return this.pk;
	}

	public void setPk(TassigmentauthorizerrulesKey pPk) {
		this.pk = pPk;
	}

}
