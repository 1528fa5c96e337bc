// Stand-in for the core banking framework's TmessagestructurefieldsKey (outside code that cannot be had):
// key of TESTRUCTURAMENSAJECAMPOS.
package com.torravio.hb.persistence.uci;

import java.io.Serializable;

public class TmessagestructurefieldsKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cestructura;
	private String ccampo;

	public TmessagestructurefieldsKey() {
	}

	public TmessagestructurefieldsKey(String pCestructura, String pCcampo) {
		this.cestructura = pCestructura;
		this.ccampo = pCcampo;
	}

	public String getCestructura() {
		return this.cestructura;
	}

	public void setCestructura(String pCestructura) {
		this.cestructura = pCestructura;
	}

	public String getCcampo() {
		return this.ccampo;
	}

	public void setCcampo(String pCcampo) {
		this.ccampo = pCcampo;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TmessagestructurefieldsKey)) {
			return false;
		}
		TmessagestructurefieldsKey k = (TmessagestructurefieldsKey) o;
		return eq(this.cestructura, k.cestructura) && eq(this.ccampo, k.ccampo);
	}

	public int hashCode() {
		int h = 0;
		h = h * 31 + (this.cestructura == null ? 0 : this.cestructura.hashCode());
		h = h * 31 + (this.ccampo == null ? 0 : this.ccampo.hashCode());
		return h;
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

}
