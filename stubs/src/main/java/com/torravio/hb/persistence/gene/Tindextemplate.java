// Stand-in for the core banking framework's Tindextemplate (outside code that cannot be had):
// a column of a report template (TINDICEPLANTILLA).
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

public class Tindextemplate implements Serializable {

	private static final long serialVersionUID = 1L;

	private TindextemplateKey pk;
	private String concepto;
	private String formato;

	public Tindextemplate() {
	}

	public Tindextemplate(TindextemplateKey pPk) {
		this.pk = pPk;
	}

	public TindextemplateKey getPk() {
		return this.pk;
	}

	public void setPk(TindextemplateKey pPk) {
		this.pk = pPk;
	}

	public String getConcepto() {
		return this.concepto;
	}

	public void setConcepto(String pConcepto) {
		this.concepto = pConcepto;
	}

	public String getFormato() {
		return this.formato;
	}

	public void setFormato(String pFormato) {
		this.formato = pFormato;
	}

}
