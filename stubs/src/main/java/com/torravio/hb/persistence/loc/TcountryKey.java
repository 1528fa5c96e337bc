// Stand-in for the core banking framework's TcountryKey (outside code that cannot be had):
// key of TPAISES.
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

public class TcountryKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cidioma;
	private String cpais;
	private Timestamp fhasta;

	public TcountryKey() {
	}

	public TcountryKey(String pCidioma, String pCpais, Timestamp pFhasta) {
		this.cidioma = pCidioma;
		this.cpais = pCpais;
		this.fhasta = pFhasta;
	}

	public String getCidioma() {
		return this.cidioma;
	}

	public void setCidioma(String pCidioma) {
		this.cidioma = pCidioma;
	}

	public String getCpais() {
		return this.cpais;
	}

	public void setCpais(String pCpais) {
		this.cpais = pCpais;
	}

	public Timestamp getFhasta() {
		return this.fhasta;
	}

	public void setFhasta(Timestamp pFhasta) {
		this.fhasta = pFhasta;
	}

	@Override
	public boolean equals(Object pOther) {
		if (!(pOther instanceof TcountryKey)) {
			return false;
		}
		TcountryKey o = (TcountryKey) pOther;
		return Objects.equals(this.cidioma, o.cidioma) && Objects.equals(this.cpais, o.cpais) && Objects.equals(this.fhasta, o.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.cidioma, this.cpais, this.fhasta);
	}
}
