// Stand-in for the core banking framework's TindextemplateKey (outside code that cannot be had):
// key of TINDICEPLANTILLA.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

public class TindextemplateKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cplantillareporte;
	private Integer sindice;
	private java.sql.Timestamp fhasta;

	public TindextemplateKey() {
	}

	public TindextemplateKey(String pCplantillareporte, Integer pSindice, java.sql.Timestamp pFhasta) {
		this.cplantillareporte = pCplantillareporte;
		this.sindice = pSindice;
		this.fhasta = pFhasta;
	}

	public String getCplantillareporte() {
		return this.cplantillareporte;
	}

	public void setCplantillareporte(String pCplantillareporte) {
		this.cplantillareporte = pCplantillareporte;
	}

	public Integer getSindice() {
		return this.sindice;
	}

	public void setSindice(Integer pSindice) {
		this.sindice = pSindice;
	}

	public java.sql.Timestamp getFhasta() {
		return this.fhasta;
	}

	public void setFhasta(java.sql.Timestamp pFhasta) {
		this.fhasta = pFhasta;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TindextemplateKey)) {
			return false;
		}
		TindextemplateKey k = (TindextemplateKey) o;
		return java.util.Objects.equals(this.cplantillareporte, k.cplantillareporte) && java.util.Objects.equals(this.sindice, k.sindice) && java.util.Objects.equals(this.fhasta, k.fhasta);
	}

	public int hashCode() {
		return java.util.Objects.hash(this.cplantillareporte, this.sindice, this.fhasta);
	}

}
