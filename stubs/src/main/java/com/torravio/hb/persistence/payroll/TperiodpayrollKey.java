// Stand-in for the core banking framework's TperiodpayrollKey (outside code that cannot be had):
// key of TPERIODONOMINA.
package com.torravio.hb.persistence.payroll;

import java.io.Serializable;

public class TperiodpayrollKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ccodigonomina;
	private java.sql.Timestamp fhasta;

	public TperiodpayrollKey() {
	}

	public TperiodpayrollKey(String pCcodigonomina, java.sql.Timestamp pFhasta) {
		this.ccodigonomina = pCcodigonomina;
		this.fhasta = pFhasta;
	}

	public String getCcodigonomina() {
		return this.ccodigonomina;
	}

	public void setCcodigonomina(String pCcodigonomina) {
		this.ccodigonomina = pCcodigonomina;
	}

	public java.sql.Timestamp getFhasta() {
		return this.fhasta;
	}

	public void setFhasta(java.sql.Timestamp pFhasta) {
		this.fhasta = pFhasta;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TperiodpayrollKey)) {
			return false;
		}
		TperiodpayrollKey k = (TperiodpayrollKey) o;
		return java.util.Objects.equals(this.ccodigonomina, k.ccodigonomina) && java.util.Objects.equals(this.fhasta, k.fhasta);
	}

	public int hashCode() {
		return java.util.Objects.hash(this.ccodigonomina, this.fhasta);
	}

}
