// Stand-in for the core banking framework's TmappingdestinyKey (outside code that cannot be had):
// key of TMAPEODESTINO.
package com.torravio.hb.persistence.uci;

import java.io.Serializable;

public class TmappingdestinyKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cestructuraorigen;
	private String cestructuradestino;
	private String campodestino;

	public TmappingdestinyKey() {
	}

	public TmappingdestinyKey(String pCestructuraorigen, String pCestructuradestino, String pCampodestino) {
		this.cestructuraorigen = pCestructuraorigen;
		this.cestructuradestino = pCestructuradestino;
		this.campodestino = pCampodestino;
	}

	public String getCestructuraorigen() {
		return this.cestructuraorigen;
	}

	public void setCestructuraorigen(String pCestructuraorigen) {
		this.cestructuraorigen = pCestructuraorigen;
	}

	public String getCestructuradestino() {
		return this.cestructuradestino;
	}

	public void setCestructuradestino(String pCestructuradestino) {
		this.cestructuradestino = pCestructuradestino;
	}

	public String getCampodestino() {
		return this.campodestino;
	}

	public void setCampodestino(String pCampodestino) {
		this.campodestino = pCampodestino;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TmappingdestinyKey)) {
			return false;
		}
		TmappingdestinyKey k = (TmappingdestinyKey) o;
		return eq(this.cestructuraorigen, k.cestructuraorigen) && eq(this.cestructuradestino, k.cestructuradestino) && eq(this.campodestino, k.campodestino);
	}

	public int hashCode() {
		int h = 0;
		h = h * 31 + (this.cestructuraorigen == null ? 0 : this.cestructuraorigen.hashCode());
		h = h * 31 + (this.cestructuradestino == null ? 0 : this.cestructuradestino.hashCode());
		h = h * 31 + (this.campodestino == null ? 0 : this.campodestino.hashCode());
		return h;
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

}
