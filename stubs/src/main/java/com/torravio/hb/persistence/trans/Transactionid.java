// Stand-in for the core banking framework's Transactionid (outside code that cannot be had):
// a transaction of the core (TTRANSACCIONES): whether it is a list of values.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;

public class Transactionid implements Serializable {

	private static final long serialVersionUID = 1L;

	private TransactionidKey pk;
	private String listavalor;

	public Transactionid() {
	}

	public TransactionidKey getPk() {
		return this.pk;
	}

	public void setPk(TransactionidKey pPk) {
		this.pk = pPk;
	}

	public String getListavalor() {
		return this.listavalor;
	}

	public void setListavalor(String pListavalor) {
		this.listavalor = pListavalor;
	}
}
