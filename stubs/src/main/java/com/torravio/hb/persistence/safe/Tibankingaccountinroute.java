// Stand-in for the core banking framework's Tibankingaccountinroute (outside code that cannot be had):
// a transaction held in an internet-banking approval route (TCUENTAENRUTAIBANKING).
package com.torravio.hb.persistence.safe;

import java.sql.Clob;
import java.io.Serializable;

public class Tibankingaccountinroute implements Serializable {

	private static final long serialVersionUID = 1L;

	private TibankingaccountinrouteKey pk;
	private String cestatussolicitud;
	private Clob datos;

	public Tibankingaccountinroute() {
	}

	public TibankingaccountinrouteKey getPk() {
		return this.pk;
	}

	public void setPk(TibankingaccountinrouteKey pPk) {
		this.pk = pPk;
	}

	public String getCestatussolicitud() {
		return this.cestatussolicitud;
	}

	public void setCestatussolicitud(String pCestatussolicitud) {
		this.cestatussolicitud = pCestatussolicitud;
	}

	public Clob getDatos() {
		return this.datos;
	}

	public void setDatos(Clob pDatos) {
		this.datos = pDatos;
	}
}
