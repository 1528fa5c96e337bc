// Stand-in for the core banking framework's TusermappingKey (outside code that cannot be had):
// key of TMAPEOUSUARIOS.
package com.torravio.hb.persistence.uci;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

public class TusermappingKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String codigousuario;
	private String ctipobanca;
	private String codigocaja;
	private Timestamp fhasta;

	public TusermappingKey() {
	}

	public TusermappingKey(String pCodigousuario, String pCtipobanca, String pCodigocaja, Timestamp pFhasta) {
		this.codigousuario = pCodigousuario;
		this.ctipobanca = pCtipobanca;
		this.codigocaja = pCodigocaja;
		this.fhasta = pFhasta;
	}

	public String getCodigousuario() {
		return this.codigousuario;
	}

	public void setCodigousuario(String pCodigousuario) {
		this.codigousuario = pCodigousuario;
	}

	public String getCtipobanca() {
		return this.ctipobanca;
	}

	public void setCtipobanca(String pCtipobanca) {
		this.ctipobanca = pCtipobanca;
	}

	public String getCodigocaja() {
		return this.codigocaja;
	}

	public void setCodigocaja(String pCodigocaja) {
		this.codigocaja = pCodigocaja;
	}

	public Timestamp getFhasta() {
		return this.fhasta;
	}

	public void setFhasta(Timestamp pFhasta) {
		this.fhasta = pFhasta;
	}

	@Override
	public boolean equals(Object pOther) {
		if (!(pOther instanceof TusermappingKey)) {
			return false;
		}
		TusermappingKey o = (TusermappingKey) pOther;
		return Objects.equals(this.codigousuario, o.codigousuario) && Objects.equals(this.ctipobanca, o.ctipobanca) && Objects.equals(this.codigocaja, o.codigocaja) && Objects.equals(this.fhasta, o.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.codigousuario, this.ctipobanca, this.codigocaja, this.fhasta);
	}
}
