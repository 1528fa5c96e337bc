// Stand-in for the core banking framework's Tdetailintegrationmessagemapping (outside code that cannot be had):
// a mapping row between a Detail and a legacy message (TMAPEOMENSAJEINTEGRACIONDET).
package com.torravio.hb.persistence.uci;

import java.io.Serializable;

public class Tdetailintegrationmessagemapping implements Serializable {

	private static final long serialVersionUID = 1L;

	private TdetailintegrationmessagemappingKey pk;
	private String tipocampo;
	private String tablaorigen;
	private String campoorigen;
	private String tabladestino;
	private String campodestino;
	private String registroorigen;
	private String registrodestino;

	public Tdetailintegrationmessagemapping() {
	}

	public TdetailintegrationmessagemappingKey getPk() {
		return this.pk;
	}

	public void setPk(TdetailintegrationmessagemappingKey pPk) {
		this.pk = pPk;
	}

	public String getTipocampo() {
		return this.tipocampo;
	}

	public void setTipocampo(String pTipocampo) {
		this.tipocampo = pTipocampo;
	}

	public String getTablaorigen() {
		return this.tablaorigen;
	}

	public void setTablaorigen(String pTablaorigen) {
		this.tablaorigen = pTablaorigen;
	}

	public String getCampoorigen() {
		return this.campoorigen;
	}

	public void setCampoorigen(String pCampoorigen) {
		this.campoorigen = pCampoorigen;
	}

	public String getTabladestino() {
		return this.tabladestino;
	}

	public void setTabladestino(String pTabladestino) {
		this.tabladestino = pTabladestino;
	}

	public String getCampodestino() {
		return this.campodestino;
	}

	public void setCampodestino(String pCampodestino) {
		this.campodestino = pCampodestino;
	}

	public String getRegistroorigen() {
		return this.registroorigen;
	}

	public void setRegistroorigen(String pRegistroorigen) {
		this.registroorigen = pRegistroorigen;
	}

	public String getRegistrodestino() {
		return this.registrodestino;
	}

	public void setRegistrodestino(String pRegistrodestino) {
		this.registrodestino = pRegistrodestino;
	}
}
