// Stand-in for the core banking framework's TibankingrouteauthorizeKey (outside code that cannot be had):
// key of TAUTORIZACIONRUTAIBANKING.
package com.torravio.hb.persistence.safe;

import java.sql.Timestamp;
import java.io.Serializable;
import java.util.Objects;

public class TibankingrouteauthorizeKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cusuario;
	private Integer numeroruta;
	private Integer cpersona_compania;
	private Integer sautorizacion;
	private Timestamp fhasta;

	public TibankingrouteauthorizeKey() {
	}

	public TibankingrouteauthorizeKey(String pCusuario, Integer pNumeroruta, Integer pCpersona_compania, Integer pSautorizacion, Timestamp pFhasta) {
		this.cusuario = pCusuario;
		this.numeroruta = pNumeroruta;
		this.cpersona_compania = pCpersona_compania;
		this.sautorizacion = pSautorizacion;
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

	public Integer getSautorizacion() {
		return this.sautorizacion;
	}

	public void setSautorizacion(Integer pSautorizacion) {
		this.sautorizacion = pSautorizacion;
	}

	public Timestamp getFhasta() {
		return this.fhasta;
	}

	public void setFhasta(Timestamp pFhasta) {
		this.fhasta = pFhasta;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TibankingrouteauthorizeKey)) {
			return false;
		}
		TibankingrouteauthorizeKey k = (TibankingrouteauthorizeKey) o;
		return Objects.equals(this.cusuario, k.cusuario) && Objects.equals(this.numeroruta, k.numeroruta) && Objects.equals(this.cpersona_compania, k.cpersona_compania) && Objects.equals(this.sautorizacion, k.sautorizacion) && Objects.equals(this.fhasta, k.fhasta);
	}

	public int hashCode() {
		return Objects.hash(this.cusuario, this.numeroruta, this.cpersona_compania, this.sautorizacion, this.fhasta);
	}
}
