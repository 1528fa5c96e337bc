// Stand-in for the core banking framework's TtransactionchanneldetailKey (outside code that cannot be had):
// key of TTRANSACCIONCANALDETALLE: channel, accounting date and message number.
package com.torravio.hb.persistence.uci;

import java.io.Serializable;
import java.sql.Date;
import java.util.Objects;

public class TtransactionchanneldetailKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ccanal;
	private Date fcontable;
	private String numeromensaje;

	public TtransactionchanneldetailKey() {
	}

	public TtransactionchanneldetailKey(String pCcanal, Date pFcontable, String pNumeromensaje) {
		this.ccanal = pCcanal;
		this.fcontable = pFcontable;
		this.numeromensaje = pNumeromensaje;
	}

	public String getCcanal() {
		return this.ccanal;
	}

	public void setCcanal(String pCcanal) {
		this.ccanal = pCcanal;
	}

	public Date getFcontable() {
		return this.fcontable;
	}

	public void setFcontable(Date pFcontable) {
		this.fcontable = pFcontable;
	}

	public String getNumeromensaje() {
		return this.numeromensaje;
	}

	public void setNumeromensaje(String pNumeromensaje) {
		this.numeromensaje = pNumeromensaje;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TtransactionchanneldetailKey)) {
			return false;
		}
		TtransactionchanneldetailKey k = (TtransactionchanneldetailKey) o;
		return Objects.equals(this.ccanal, k.ccanal) && Objects.equals(this.fcontable == null ? null : this.fcontable.toString(), k.fcontable == null ? null : k.fcontable.toString())
				&& Objects.equals(this.numeromensaje, k.numeromensaje);
	}

	public int hashCode() {
		return Objects.hash(this.ccanal, this.fcontable == null ? null : this.fcontable.toString(), this.numeromensaje);
	}

}
