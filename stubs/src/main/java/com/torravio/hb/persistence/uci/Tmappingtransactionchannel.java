// Stand-in for the core banking framework's Tmappingtransactionchannel (outside code that cannot be had):
// core transaction of a channel code (ISO processing code) (TMAPEOTRANSACCIONCANAL).
package com.torravio.hb.persistence.uci;

import java.io.Serializable;

public class Tmappingtransactionchannel implements Serializable {

	private static final long serialVersionUID = 1L;

	private TmappingtransactionchannelKey pk;
	private String csubsistema;
	private String ctransaccion;
	private String versiontransaccion;

	public Tmappingtransactionchannel() {
	}

	public TmappingtransactionchannelKey getPk() {
		return this.pk;
	}

	public void setPk(TmappingtransactionchannelKey pPk) {
		this.pk = pPk;
	}

	public String getCsubsistema() {
		return this.csubsistema;
	}

	public void setCsubsistema(String pCsubsistema) {
		this.csubsistema = pCsubsistema;
	}

	public String getCtransaccion() {
		return this.ctransaccion;
	}

	public void setCtransaccion(String pCtransaccion) {
		this.ctransaccion = pCtransaccion;
	}

	public String getVersiontransaccion() {
		return this.versiontransaccion;
	}

	public void setVersiontransaccion(String pVersiontransaccion) {
		this.versiontransaccion = pVersiontransaccion;
	}

}
