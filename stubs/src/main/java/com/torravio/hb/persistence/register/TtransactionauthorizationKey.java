// Stand-in for the core banking framework's TtransactionauthorizationKey (outside code that cannot be had):
// key of TAUTORIZACIONTRANSACCION.
package com.torravio.hb.persistence.register;

import java.io.Serializable;

public class TtransactionauthorizationKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String numeromensaje;
	private Integer creglaautorizacion;

	public TtransactionauthorizationKey() {
	}

	public TtransactionauthorizationKey(String pNumeromensaje, Integer pCreglaautorizacion) {
		this.numeromensaje = pNumeromensaje;
		this.creglaautorizacion = pCreglaautorizacion;
	}

	public String getNumeromensaje() {
		return this.numeromensaje;
	}

	public void setNumeromensaje(String pNumeromensaje) {
		this.numeromensaje = pNumeromensaje;
	}

	public Integer getCreglaautorizacion() {
		return this.creglaautorizacion;
	}

	public void setCreglaautorizacion(Integer pCreglaautorizacion) {
		this.creglaautorizacion = pCreglaautorizacion;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TtransactionauthorizationKey)) {
			return false;
		}
		TtransactionauthorizationKey k = (TtransactionauthorizationKey) o;
		return java.util.Objects.equals(this.numeromensaje, k.numeromensaje) && java.util.Objects.equals(this.creglaautorizacion, k.creglaautorizacion);
	}

	public int hashCode() {
		return java.util.Objects.hash(this.numeromensaje, this.creglaautorizacion);
	}

}
