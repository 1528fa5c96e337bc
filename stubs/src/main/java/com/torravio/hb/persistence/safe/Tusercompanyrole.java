// Stand-in for the core banking framework's Tusercompanyrole (outside code that cannot be had):
// a role of a user in a company (TUSUARIOCOMPANIAROL).
package com.torravio.hb.persistence.safe;

import java.io.Serializable;

public class Tusercompanyrole implements Serializable {

	private static final long serialVersionUID = 1L;

	private TusercompanyroleKey pk;

	public Tusercompanyrole() {
	}

	public Tusercompanyrole(TusercompanyroleKey pPk) {
		this.pk = pPk;
	}

	public TusercompanyroleKey getPk() {
		return this.pk;
	}

	public void setPk(TusercompanyroleKey pPk) {
		this.pk = pPk;
	}

}
