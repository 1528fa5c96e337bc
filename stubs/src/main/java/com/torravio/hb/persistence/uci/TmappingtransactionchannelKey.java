// Stand-in for the core banking framework's TmappingtransactionchannelKey (outside code that cannot be had):
// key of TMAPEOTRANSACCIONCANAL.
package com.torravio.hb.persistence.uci;

import java.io.Serializable;

public class TmappingtransactionchannelKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ccanal;
	private String ccodigocanal;
	private String tipomensaje;

	public TmappingtransactionchannelKey() {
	}

	public TmappingtransactionchannelKey(String pCcanal, String pCcodigocanal, String pTipomensaje) {
		this.ccanal = pCcanal;
		this.ccodigocanal = pCcodigocanal;
		this.tipomensaje = pTipomensaje;
	}

	public String getCcanal() {
		return this.ccanal;
	}

	public void setCcanal(String pCcanal) {
		this.ccanal = pCcanal;
	}

	public String getCcodigocanal() {
		return this.ccodigocanal;
	}

	public void setCcodigocanal(String pCcodigocanal) {
		this.ccodigocanal = pCcodigocanal;
	}

	public String getTipomensaje() {
		return this.tipomensaje;
	}

	public void setTipomensaje(String pTipomensaje) {
		this.tipomensaje = pTipomensaje;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TmappingtransactionchannelKey)) {
			return false;
		}
		TmappingtransactionchannelKey k = (TmappingtransactionchannelKey) o;
		return eq(this.ccanal, k.ccanal) && eq(this.ccodigocanal, k.ccodigocanal) && eq(this.tipomensaje, k.tipomensaje);
	}

	public int hashCode() {
		int h = 0;
		h = h * 31 + (this.ccanal == null ? 0 : this.ccanal.hashCode());
		h = h * 31 + (this.ccodigocanal == null ? 0 : this.ccodigocanal.hashCode());
		h = h * 31 + (this.tipomensaje == null ? 0 : this.tipomensaje.hashCode());
		return h;
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

}
