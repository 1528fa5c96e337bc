// Stand-in for the core banking framework's TibankingaccountinrouteKey (outside code that cannot be had):
// key of TCUENTAENRUTAIBANKING.
package com.torravio.hb.persistence.safe;

import java.sql.Timestamp;
import java.io.Serializable;
import java.util.Objects;

public class TibankingaccountinrouteKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cusuario;
	private Integer numeroruta;
	private Integer cpersona_compania;
	private Timestamp fhasta;

	public TibankingaccountinrouteKey() {
	}

	public TibankingaccountinrouteKey(String pCusuario, Integer pNumeroruta, Integer pCpersona_compania, Timestamp pFhasta) {
		this.cusuario = pCusuario;
		this.numeroruta = pNumeroruta;
		this.cpersona_compania = pCpersona_compania;
		this.fhasta = pFhasta;
	}

	public String getCusuario() {
		return this.cusuario;
	}

	public void setCusuario(String pCusuario) {
		this.cusuario = pCusuario;
	}

	public Integer getNumeroruta() {
		return this.numeroruta;
	}

	public void setNumeroruta(Integer pNumeroruta) {
		this.numeroruta = pNumeroruta;
	}

	public Integer getCpersona_compania() {
		return this.cpersona_compania;
	}

	public void setCpersona_compania(Integer pCpersona_compania) {
		this.cpersona_compania = pCpersona_compania;
	}

	public Timestamp getFhasta() {
		return this.fhasta;
	}

	public void setFhasta(Timestamp pFhasta) {
		this.fhasta = pFhasta;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TibankingaccountinrouteKey)) {
			return false;
		}
		TibankingaccountinrouteKey k = (TibankingaccountinrouteKey) o;
		return Objects.equals(this.cusuario, k.cusuario) && Objects.equals(this.numeroruta, k.numeroruta) && Objects.equals(this.cpersona_compania, k.cpersona_compania) && Objects.equals(this.fhasta, k.fhasta);
	}

	public int hashCode() {
		return Objects.hash(this.cusuario, this.numeroruta, this.cpersona_compania, this.fhasta);
	}
}
