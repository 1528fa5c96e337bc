// Stand-in for the core banking framework's TcityKey (outside code that cannot be had):
// key of TCIUDADES.
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

public class TcityKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cidioma;
	private String cpais;
	private String cprovincia;
	private String cciudad;
	private Timestamp fhasta;

	public TcityKey() {
	}

	public TcityKey(String pCidioma, String pCpais, String pCprovincia, String pCciudad, Timestamp pFhasta) {
		this.cidioma = pCidioma;
		this.cpais = pCpais;
		this.cprovincia = pCprovincia;
		this.cciudad = pCciudad;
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

	public String getCprovincia() {
		return this.cprovincia;
	}

	public void setCprovincia(String pCprovincia) {
		this.cprovincia = pCprovincia;
	}

	public String getCciudad() {
		return this.cciudad;
	}

	public void setCciudad(String pCciudad) {
		this.cciudad = pCciudad;
	}

	public Timestamp getFhasta() {
		return this.fhasta;
	}

	public void setFhasta(Timestamp pFhasta) {
		this.fhasta = pFhasta;
	}

	@Override
	public boolean equals(Object pOther) {
		if (!(pOther instanceof TcityKey)) {
			return false;
		}
		TcityKey o = (TcityKey) pOther;
		return Objects.equals(this.cidioma, o.cidioma) && Objects.equals(this.cpais, o.cpais) && Objects.equals(this.cprovincia, o.cprovincia) && Objects.equals(this.cciudad, o.cciudad) && Objects.equals(this.fhasta, o.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.cidioma, this.cpais, this.cprovincia, this.cciudad, this.fhasta);
	}
}
