// Stand-in for the core banking framework's Tprocesstransactionlote (outside code that cannot be had):
// the control totals of a processed batch (TPROCESOTRANSACCIONLOTE).
package com.torravio.hb.persistence.lote;

import java.io.Serializable;

public class Tprocesstransactionlote implements Serializable {

	private static final long serialVersionUID = 1L;

	private TprocesstransactionloteKey pk;
	private Integer cpersona_compania;
	private String ctipolote;
	private java.math.BigDecimal totalprocesolote;
	private java.math.BigDecimal totalregistrolote;

	public Tprocesstransactionlote() {
	}

	public Tprocesstransactionlote(TprocesstransactionloteKey pPk) {
		this.pk = pPk;
	}

	public Tprocesstransactionlote(TprocesstransactionloteKey pPk, Integer pCpersona_compania, String pCtipolote) {
		this.pk = pPk;
		this.cpersona_compania = pCpersona_compania;
		this.ctipolote = pCtipolote;
	}

	public TprocesstransactionloteKey getPk() {
		return this.pk;
	}

	public void setPk(TprocesstransactionloteKey pPk) {
		this.pk = pPk;
	}

	public Integer getCpersona_compania() {
		return this.cpersona_compania;
	}

	public void setCpersona_compania(Integer pCpersona_compania) {
		this.cpersona_compania = pCpersona_compania;
	}

	public String getCtipolote() {
		return this.ctipolote;
	}

	public void setCtipolote(String pCtipolote) {
		this.ctipolote = pCtipolote;
	}

	public java.math.BigDecimal getTotalprocesolote() {
		return this.totalprocesolote;
	}

	public void setTotalprocesolote(java.math.BigDecimal pTotalprocesolote) {
		this.totalprocesolote = pTotalprocesolote;
	}

	public java.math.BigDecimal getTotalregistrolote() {
		return this.totalregistrolote;
	}

	public void setTotalregistrolote(java.math.BigDecimal pTotalregistrolote) {
		this.totalregistrolote = pTotalregistrolote;
	}

}
