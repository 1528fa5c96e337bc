// Stand-in for the core banking framework's Taccount (outside code that cannot be had):
// an account (only the columns the batch code uses) (TCUENTA).
package com.torravio.hb.persistence.acco;

import java.io.Serializable;

public class Taccount implements Serializable {

	private static final long serialVersionUID = 1L;

	private TaccountKey pk;
	private String cmoneda;
	private Integer cpersona_cliente;
	private String cestatuscuenta;
	private String csubsistema;
	private String ccondicionoperativa;

	public Taccount() {
	}

	public Taccount(TaccountKey pPk) {
		this.pk = pPk;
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

	public Integer getCpersona_cliente() {
		return this.cpersona_cliente;
	}

	public void setCpersona_cliente(Integer pCpersona_cliente) {
		this.cpersona_cliente = pCpersona_cliente;
	}

	public String getCestatuscuenta() {
		return this.cestatuscuenta;
	}

	public void setCestatuscuenta(String pCestatuscuenta) {
		this.cestatuscuenta = pCestatuscuenta;
	}

	public String getCsubsistema() {
		return this.csubsistema;
	}

	public void setCsubsistema(String pCsubsistema) {
		this.csubsistema = pCsubsistema;
	}

	public String getCcondicionoperativa() {
		return this.ccondicionoperativa;
	}

	public void setCcondicionoperativa(String pCcondicionoperativa) {
		this.ccondicionoperativa = pCcondicionoperativa;
	}

}
