// Stand-in for the core banking framework's Tworknatural (outside code that cannot be had):
// TNATURALTRABAJO.
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Date;

public class Tworknatural implements Serializable {

	private static final long serialVersionUID = 1L;

	private TworknaturalKey pk;
	private Date fingresotrabajo;

	public Tworknatural() {
	}

	public TworknaturalKey getPk() {
		return this.pk;
	}

	public void setPk(TworknaturalKey pPk) {
		this.pk = pPk;
	}

	public Date getFingresotrabajo() {
		return this.fingresotrabajo;
	}

	public void setFingresotrabajo(Date pFingresotrabajo) {
		this.fingresotrabajo = pFingresotrabajo;
	}

}
