// Stand-in for the core banking framework's Tbalance (outside code that cannot be had):
// a balance of an account by category (TSALDOS).
package com.torravio.hb.persistence.fin;

import java.io.Serializable;

public class Tbalance implements Serializable {

	private static final long serialVersionUID = 1L;

	private TbalanceKey pk;
	private java.math.BigDecimal saldomonedacuenta;

	public Tbalance() {
	}

	public Tbalance(TbalanceKey pPk) {
		this.pk = pPk;
	}

	public TbalanceKey getPk() {
		return this.pk;
	}

	public void setPk(TbalanceKey pPk) {
		this.pk = pPk;
	}

	public java.math.BigDecimal getSaldomonedacuenta() {
		return this.saldomonedacuenta;
	}

	public void setSaldomonedacuenta(java.math.BigDecimal pSaldomonedacuenta) {
		this.saldomonedacuenta = pSaldomonedacuenta;
	}

}
