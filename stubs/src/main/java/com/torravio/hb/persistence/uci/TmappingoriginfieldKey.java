// Stand-in for the core banking framework's TmappingoriginfieldKey (outside code that cannot be had):
// key of TMAPEOCAMPOORIGEN.
package com.torravio.hb.persistence.uci;

import java.io.Serializable;

public class TmappingoriginfieldKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cestructuraorigen;
	private String cestructuradestino;
	private String campodestino;
	private String campoorigen;

	public TmappingoriginfieldKey() {
	}

	public TmappingoriginfieldKey(String pCestructuraorigen, String pCestructuradestino, String pCampodestino, String pCampoorigen) {
		this.cestructuraorigen = pCestructuraorigen;
		this.cestructuradestino = pCestructuradestino;
		this.campodestino = pCampodestino;
		this.campoorigen = pCampoorigen;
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

	public String getCampoorigen() {
		return this.campoorigen;
	}

	public void setCampoorigen(String pCampoorigen) {
		this.campoorigen = pCampoorigen;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TmappingoriginfieldKey)) {
			return false;
		}
		TmappingoriginfieldKey k = (TmappingoriginfieldKey) o;
		return eq(this.cestructuraorigen, k.cestructuraorigen) && eq(this.cestructuradestino, k.cestructuradestino) && eq(this.campodestino, k.campodestino) && eq(this.campoorigen, k.campoorigen);
	}

	public int hashCode() {
		int h = 0;
		h = h * 31 + (this.cestructuraorigen == null ? 0 : this.cestructuraorigen.hashCode());
		h = h * 31 + (this.cestructuradestino == null ? 0 : this.cestructuradestino.hashCode());
		h = h * 31 + (this.campodestino == null ? 0 : this.campodestino.hashCode());
		h = h * 31 + (this.campoorigen == null ? 0 : this.campoorigen.hashCode());
		return h;
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

}
