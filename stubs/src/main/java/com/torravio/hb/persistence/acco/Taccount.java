// Stand-in for the core banking framework's Taccount (outside code that cannot be had):
// an account (TCUENTA).
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Timestamp;

public class Taccount implements Serializable {

	private static final long serialVersionUID = 1L;

	private TaccountKey pk;
	private String cmoneda;

	public Taccount() {
	}

	public TaccountKey getPk() {
		return this.pk;
	}

	public void setPk(TaccountKey pPk) {
		this.pk = pPk;
	}

	public String getCmoneda() {
		return this.cmoneda;
	}

	public void setCmoneda(String pCmoneda) {
		this.cmoneda = pCmoneda;
	}

}
