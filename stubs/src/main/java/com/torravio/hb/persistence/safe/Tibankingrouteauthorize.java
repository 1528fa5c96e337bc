// Stand-in for the core banking framework's Tibankingrouteauthorize (outside code that cannot be had):
// an authorizer of an internet-banking approval route (TAUTORIZACIONRUTAIBANKING).
package com.torravio.hb.persistence.safe;

import java.sql.Date;
import java.io.Serializable;

public class Tibankingrouteauthorize implements Serializable {

	private static final long serialVersionUID = 1L;

	private TibankingrouteauthorizeKey pk;
	private Integer cpersona;
	private String cestatussolicitud;
	private Date fautorizacion;
	private String detalleautorizacion;

	public Tibankingrouteauthorize() {
	}

	public TibankingrouteauthorizeKey getPk() {
		return this.pk;
	}

	public void setPk(TibankingrouteauthorizeKey pPk) {
		this.pk = pPk;
	}

	public Integer getCpersona() {
		return this.cpersona;
	}

	public void setCpersona(Integer pCpersona) {
		this.cpersona = pCpersona;
	}

	public String getCestatussolicitud() {
		return this.cestatussolicitud;
	}

	public void setCestatussolicitud(String pCestatussolicitud) {
		this.cestatussolicitud = pCestatussolicitud;
	}

	public Date getFautorizacion() {
		return this.fautorizacion;
	}

	public void setFautorizacion(Date pFautorizacion) {
		this.fautorizacion = pFautorizacion;
	}

	public String getDetalleautorizacion() {
		return this.detalleautorizacion;
	}

	public void setDetalleautorizacion(String pDetalleautorizacion) {
		this.detalleautorizacion = pDetalleautorizacion;
	}
}
