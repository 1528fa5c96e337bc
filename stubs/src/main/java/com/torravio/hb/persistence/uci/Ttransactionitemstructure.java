// Stand-in for the core banking framework's Ttransactionitemstructure (outside code that cannot be had):
// the structures of a transaction item (TTRANSACCIONITEMESTRUCTURA).
package com.torravio.hb.persistence.uci;

import java.io.Serializable;

public class Ttransactionitemstructure implements Serializable {

	private static final long serialVersionUID = 1L;

	private TtransactionitemstructureKey pk;
	private String cestructura_send;
	private String cestructura_receive;
	private String cestructura_receivedetail;

	public Ttransactionitemstructure() {
	}

	public Ttransactionitemstructure(TtransactionitemstructureKey pPk) {
		this.pk = pPk;
	}

	public TtransactionitemstructureKey getPk() {
		return this.pk;
	}

	public void setPk(TtransactionitemstructureKey pPk) {
		this.pk = pPk;
	}

	public String getCestructura_send() {
		return this.cestructura_send;
	}

	public void setCestructura_send(String pCestructura_send) {
		this.cestructura_send = pCestructura_send;
	}

	public String getCestructura_receive() {
		return this.cestructura_receive;
	}

	public void setCestructura_receive(String pCestructura_receive) {
		this.cestructura_receive = pCestructura_receive;
	}

	public String getCestructura_receivedetail() {
		return this.cestructura_receivedetail;
	}

	public void setCestructura_receivedetail(String pCestructura_receivedetail) {
		this.cestructura_receivedetail = pCestructura_receivedetail;
	}

}
