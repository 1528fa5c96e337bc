// Stand-in for the core banking framework's TdetailintegrationmessagemappingKey (outside code that cannot be had):
// key of TMAPEOMENSAJEINTEGRACIONDET.
package com.torravio.hb.persistence.uci;

import java.io.Serializable;

public class TdetailintegrationmessagemappingKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cmapeomensajeintegracion;
	private Integer secuencia;
	private String estructuraorigen;
	private String estructuradestino;

	public TdetailintegrationmessagemappingKey() {
	}

	public TdetailintegrationmessagemappingKey(String pCmapeomensajeintegracion, Integer pSecuencia, String pEstructuraorigen, String pEstructuradestino) {
		this.cmapeomensajeintegracion = pCmapeomensajeintegracion;
		this.secuencia = pSecuencia;
		this.estructuraorigen = pEstructuraorigen;
		this.estructuradestino = pEstructuradestino;
	}

	public String getCmapeomensajeintegracion() {
		return this.cmapeomensajeintegracion;
	}

	public void setCmapeomensajeintegracion(String pCmapeomensajeintegracion) {
		this.cmapeomensajeintegracion = pCmapeomensajeintegracion;
	}

	public Integer getSecuencia() {
		return this.secuencia;
	}

	public void setSecuencia(Integer pSecuencia) {
		this.secuencia = pSecuencia;
	}

	public String getEstructuraorigen() {
		return this.estructuraorigen;
	}

	public void setEstructuraorigen(String pEstructuraorigen) {
		this.estructuraorigen = pEstructuraorigen;
	}

	public String getEstructuradestino() {
		return this.estructuradestino;
	}

	public void setEstructuradestino(String pEstructuradestino) {
		this.estructuradestino = pEstructuradestino;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TdetailintegrationmessagemappingKey)) {
			return false;
		}
		TdetailintegrationmessagemappingKey k = (TdetailintegrationmessagemappingKey) o;
		return eq(this.cmapeomensajeintegracion, k.cmapeomensajeintegracion) && eq(this.secuencia, k.secuencia) && eq(this.estructuraorigen, k.estructuraorigen) && eq(this.estructuradestino, k.estructuradestino);
	}

	public int hashCode() {
		return (this.cmapeomensajeintegracion == null ? 0 : this.cmapeomensajeintegracion.hashCode()) * 31 + (this.secuencia == null ? 0 : this.secuencia.hashCode()) * 31 + (this.estructuraorigen == null ? 0 : this.estructuraorigen.hashCode()) * 31 + (this.estructuradestino == null ? 0 : this.estructuradestino.hashCode());
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
