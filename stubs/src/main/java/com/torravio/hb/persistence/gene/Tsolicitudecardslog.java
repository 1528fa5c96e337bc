// Stand-in for the core banking framework's Tsolicitudecardslog (outside code that cannot be had):
// a card request log row (TSOLICITUDTARJETASLOG).
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

public class Tsolicitudecardslog implements Serializable {

	private static final long serialVersionUID = 1L;

	private TsolicitudecardslogKey pk;
	private String numerotarjetafinal;

	public Tsolicitudecardslog() {
	}

	public Tsolicitudecardslog(TsolicitudecardslogKey pPk) {
		this.pk = pPk;
	}

	public TsolicitudecardslogKey getPk() {
		return this.pk;
	}

	public void setPk(TsolicitudecardslogKey pPk) {
		this.pk = pPk;
	}

	public String getNumerotarjetafinal() {
		return this.numerotarjetafinal;
	}

	public void setNumerotarjetafinal(String pNumerotarjetafinal) {
		this.numerotarjetafinal = pNumerotarjetafinal;
	}

}
