// Stand-in for the core banking framework's TreportstempletecodesidKey (outside code that cannot be had):
// key of TCODIGOSPLANTILLAREPORTE.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

public class TreportstempletecodesidKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cplantillareporte;

	public TreportstempletecodesidKey() {
	}

	public TreportstempletecodesidKey(String pCplantillareporte) {
		this.cplantillareporte = pCplantillareporte;
	}

	public String getCplantillareporte() {
		return this.cplantillareporte;
	}

	public void setCplantillareporte(String pCplantillareporte) {
		this.cplantillareporte = pCplantillareporte;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TreportstempletecodesidKey)) {
			return false;
		}
		TreportstempletecodesidKey k = (TreportstempletecodesidKey) o;
		return java.util.Objects.equals(this.cplantillareporte, k.cplantillareporte);
	}

	public int hashCode() {
		return java.util.Objects.hash(this.cplantillareporte);
	}

}
