// Stand-in for the core banking framework's Tmessagestructure (outside code that cannot be had):
// a registered message structure and the parser class that reads it (TESTRUCTURAMENSAJE).
package com.torravio.hb.persistence.uci;

import java.io.Serializable;

public class Tmessagestructure implements Serializable {

	private static final long serialVersionUID = 1L;

	private TmessagestructureKey pk;
	private String descripcion;
	private String parser;
	private Integer caracterdefin;
	private String preproceso;
	private String eventoslote;

	public Tmessagestructure() {
	}

	public Tmessagestructure(TmessagestructureKey pPk) {
		this.pk = pPk;
	}

	public TmessagestructureKey getPk() {
		return this.pk;
	}

	public void setPk(TmessagestructureKey pPk) {
		this.pk = pPk;
	}

	public String getDescripcion() {
		return this.descripcion;
	}

	public void setDescripcion(String pDescripcion) {
		this.descripcion = pDescripcion;
	}

	public String getParser() {
		return this.parser;
	}

	public void setParser(String pParser) {
		this.parser = pParser;
	}

	public Integer getCaracterdefin() {
		return this.caracterdefin;
	}

	public void setCaracterdefin(Integer pCaracterdefin) {
		this.caracterdefin = pCaracterdefin;
	}

	public String getPreproceso() {
		return this.preproceso;
	}

	public void setPreproceso(String pPreproceso) {
		this.preproceso = pPreproceso;
	}

	public String getEventoslote() {
		return this.eventoslote;
	}

	public void setEventoslote(String pEventoslote) {
		this.eventoslote = pEventoslote;
	}

}
