// Stand-in for the core banking framework's Tviewaccountcard (outside code that cannot be had):
// the account of a card (VCUENTATARJETA).
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;

public class Tviewaccountcard implements Serializable {

	private static final long serialVersionUID = 1L;

	private TviewaccountcardKey pk;

	public Tviewaccountcard() {
	}

	public TviewaccountcardKey getPk() {
		return this.pk;
	}

	public void setPk(TviewaccountcardKey pPk) {
		this.pk = pPk;
	}

}
