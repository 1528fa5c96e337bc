// Stand-in for the core banking framework's Tpersonaccount (outside code that cannot be had):
// a person related to an account (TPERSONACUENTA).
package com.torravio.hb.persistence.acco.person;

import java.io.Serializable;

public class Tpersonaccount implements Serializable {

	private static final long serialVersionUID = 1L;

	private TpersonaccountKey pk;
	private String crelacionproducto;

	public Tpersonaccount() {
	}

	public Tpersonaccount(TpersonaccountKey pPk) {
		this.pk = pPk;
	}

	public TpersonaccountKey getPk() {
		return this.pk;
	}

	public void setPk(TpersonaccountKey pPk) {
		this.pk = pPk;
	}

	public String getCrelacionproducto() {
		return this.crelacionproducto;
	}

	public void setCrelacionproducto(String pCrelacionproducto) {
		this.crelacionproducto = pCrelacionproducto;
	}

}
