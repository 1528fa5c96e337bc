// Stand-in for the core banking framework's Tauthorizes (outside code that cannot be had):
// an authorizer (TAUTORIZADORES).
package com.torravio.hb.persistence.authorization;

import java.io.Serializable;

public class Tauthorizes implements Serializable {

	private static final long serialVersionUID = 1L;

	private TauthorizesKey pk;
	private String autorizacionfinal;
	private String negacionfinal;
	private String requirenotificacion;
	private String criterioseleccion;
	private String cusuariosuperior;

	public Tauthorizes() {
	}

	public Tauthorizes(TauthorizesKey pPk) {
		this.pk = pPk;
	}

	public TauthorizesKey getPk() {
		return this.pk;
	}

	public void setPk(TauthorizesKey pPk) {
		this.pk = pPk;
	}

	public String getAutorizacionfinal() {
		return this.autorizacionfinal;
	}

	public void setAutorizacionfinal(String pAutorizacionfinal) {
		this.autorizacionfinal = pAutorizacionfinal;
	}

	public String getNegacionfinal() {
		return this.negacionfinal;
	}

	public void setNegacionfinal(String pNegacionfinal) {
		this.negacionfinal = pNegacionfinal;
	}

	public String getRequirenotificacion() {
		return this.requirenotificacion;
	}

	public void setRequirenotificacion(String pRequirenotificacion) {
		this.requirenotificacion = pRequirenotificacion;
	}

	public String getCriterioseleccion() {
		return this.criterioseleccion;
	}

	public void setCriterioseleccion(String pCriterioseleccion) {
		this.criterioseleccion = pCriterioseleccion;
	}

	public String getCusuariosuperior() {
		return this.cusuariosuperior;
	}

	public void setCusuariosuperior(String pCusuariosuperior) {
		this.cusuariosuperior = pCusuariosuperior;
	}

}
