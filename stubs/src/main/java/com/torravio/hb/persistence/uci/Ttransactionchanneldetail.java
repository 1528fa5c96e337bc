// Stand-in for the core banking framework's Ttransactionchanneldetail (outside code that cannot be had):
// one exchange of a payment network channel (TTRANSACCIONCANALDETALLE): the raw frame, its structure,
// the request Detail and the answer frame.
package com.torravio.hb.persistence.uci;

import java.io.Serializable;
import java.sql.Clob;

public class Ttransactionchanneldetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private TtransactionchanneldetailKey pk;
	private String cestructura;
	private Clob mensaje;
	private String solicitud;
	private String respuesta;

	public Ttransactionchanneldetail() {
	}

	public Ttransactionchanneldetail(TtransactionchanneldetailKey pPk) {
		this.pk = pPk;
	}

	public TtransactionchanneldetailKey getPk() {
		return this.pk;
	}

	public void setPk(TtransactionchanneldetailKey pPk) {
		this.pk = pPk;
	}

	public String getCestructura() {
		return this.cestructura;
	}

	public void setCestructura(String pCestructura) {
		this.cestructura = pCestructura;
	}

	public Clob getMensaje() {
		return this.mensaje;
	}

	public void setMensaje(Clob pMensaje) {
		this.mensaje = pMensaje;
	}

	public String getSolicitud() {
		return this.solicitud;
	}

	public void setSolicitud(String pSolicitud) {
		this.solicitud = pSolicitud;
	}

	public String getRespuesta() {
		return this.respuesta;
	}

	public void setRespuesta(String pRespuesta) {
		this.respuesta = pRespuesta;
	}

}
