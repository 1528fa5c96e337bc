// Stand-in for the core banking framework's Tperiodpayroll (outside code that cannot be had):
// a payroll period (TPERIODONOMINA).
package com.torravio.hb.persistence.payroll;

import java.io.Serializable;

public class Tperiodpayroll implements Serializable {

	private static final long serialVersionUID = 1L;

	private TperiodpayrollKey pk;
	private String nominaactual;

	public Tperiodpayroll() {
	}

	public Tperiodpayroll(TperiodpayrollKey pPk) {
		this.pk = pPk;
	}

	public TperiodpayrollKey getPk() {
		return this.pk;
	}

	public void setPk(TperiodpayrollKey pPk) {
		this.pk = pPk;
	}

	public String getNominaactual() {
		return this.nominaactual;
	}

	public void setNominaactual(String pNominaactual) {
		this.nominaactual = pNominaactual;
	}

}
