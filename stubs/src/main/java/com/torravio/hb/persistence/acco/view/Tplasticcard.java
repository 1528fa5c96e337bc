// Stand-in for the core banking framework's Tplasticcard (outside code that cannot be had):
// a plastic card (view) (TTARJETAPLASTICO).
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

public class Tplasticcard implements Serializable {

	private static final long serialVersionUID = 1L;

	private TplasticcardKey pk;
	private String cestatusplastico;

	public Tplasticcard() {
	}

	public Tplasticcard(TplasticcardKey pPk) {
		this.pk = pPk;
	}

	public TplasticcardKey getPk() {
		return this.pk;
	}

	public void setPk(TplasticcardKey pPk) {
		this.pk = pPk;
	}

	public String getCestatusplastico() {
		return this.cestatusplastico;
	}

	public void setCestatusplastico(String pCestatusplastico) {
		this.cestatusplastico = pCestatusplastico;
	}

}
