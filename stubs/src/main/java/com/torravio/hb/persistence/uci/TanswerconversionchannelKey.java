// Stand-in for the core banking framework's TanswerconversionchannelKey (outside code that cannot be had):
// key of TCONVERSIONRESPUESTACANAL.
package com.torravio.hb.persistence.uci;

import java.io.Serializable;

public class TanswerconversionchannelKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ccanal_origen;
	private String crespuesta_origen;
	private String ccanal_destino;
	private String crespuesta_destino;

	public TanswerconversionchannelKey() {
	}

	public TanswerconversionchannelKey(String pCcanal_origen, String pCrespuesta_origen, String pCcanal_destino, String pCrespuesta_destino) {
		this.ccanal_origen = pCcanal_origen;
		this.crespuesta_origen = pCrespuesta_origen;
		this.ccanal_destino = pCcanal_destino;
		this.crespuesta_destino = pCrespuesta_destino;
	}

	public String getCcanal_origen() {
		return this.ccanal_origen;
	}

	public void setCcanal_origen(String pCcanal_origen) {
		this.ccanal_origen = pCcanal_origen;
	}

	public String getCrespuesta_origen() {
		return this.crespuesta_origen;
	}

	public void setCrespuesta_origen(String pCrespuesta_origen) {
		this.crespuesta_origen = pCrespuesta_origen;
	}

	public String getCcanal_destino() {
		return this.ccanal_destino;
	}

	public void setCcanal_destino(String pCcanal_destino) {
		this.ccanal_destino = pCcanal_destino;
	}

	public String getCrespuesta_destino() {
		return this.crespuesta_destino;
	}

	public void setCrespuesta_destino(String pCrespuesta_destino) {
		this.crespuesta_destino = pCrespuesta_destino;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TanswerconversionchannelKey)) {
			return false;
		}
		TanswerconversionchannelKey k = (TanswerconversionchannelKey) o;
		return eq(this.ccanal_origen, k.ccanal_origen) && eq(this.crespuesta_origen, k.crespuesta_origen) && eq(this.ccanal_destino, k.ccanal_destino) && eq(this.crespuesta_destino, k.crespuesta_destino);
	}

	public int hashCode() {
		int h = 0;
		h = h * 31 + (this.ccanal_origen == null ? 0 : this.ccanal_origen.hashCode());
		h = h * 31 + (this.crespuesta_origen == null ? 0 : this.crespuesta_origen.hashCode());
		h = h * 31 + (this.ccanal_destino == null ? 0 : this.ccanal_destino.hashCode());
		h = h * 31 + (this.crespuesta_destino == null ? 0 : this.crespuesta_destino.hashCode());
		return h;
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

}
