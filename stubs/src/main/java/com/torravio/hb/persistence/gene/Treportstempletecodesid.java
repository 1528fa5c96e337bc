// Stand-in for the core banking framework's Treportstempletecodesid (outside code that cannot be had):
// the type of a report template (TCODIGOSPLANTILLAREPORTE).
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

public class Treportstempletecodesid implements Serializable {

	private static final long serialVersionUID = 1L;

	private TreportstempletecodesidKey pk;
	private String ctipoplantillareporte;

	public Treportstempletecodesid() {
	}

	public Treportstempletecodesid(TreportstempletecodesidKey pPk) {
		this.pk = pPk;
	}

	public TreportstempletecodesidKey getPk() {
		return this.pk;
	}

	public void setPk(TreportstempletecodesidKey pPk) {
		this.pk = pPk;
	}

	public String getCtipoplantillareporte() {
		return this.ctipoplantillareporte;
	}

	public void setCtipoplantillareporte(String pCtipoplantillareporte) {
		this.ctipoplantillareporte = pCtipoplantillareporte;
	}

}
