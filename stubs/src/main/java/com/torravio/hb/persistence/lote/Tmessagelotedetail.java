// Stand-in for the core banking framework's Tmessagelotedetail (outside code that cannot be had):
// one record of a batch (TLOTEMENSAJESDETALLE).
package com.torravio.hb.persistence.lote;

import java.io.Serializable;

public class Tmessagelotedetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private TmessagelotedetailKey pk;
	private String mensajeoriginal;
	private String codigoresultado;
	private String textoerror;

	public Tmessagelotedetail() {
	}

	public Tmessagelotedetail(TmessagelotedetailKey pPk) {
		this.pk = pPk;
	}

	public TmessagelotedetailKey getPk() {
		return this.pk;
	}

	public void setPk(TmessagelotedetailKey pPk) {
		this.pk = pPk;
	}

	public String getMensajeoriginal() {
		return this.mensajeoriginal;
	}

	public void setMensajeoriginal(String pMensajeoriginal) {
		this.mensajeoriginal = pMensajeoriginal;
	}

	public String getCodigoresultado() {
		return this.codigoresultado;
	}

	public void setCodigoresultado(String pCodigoresultado) {
		this.codigoresultado = pCodigoresultado;
	}

	public String getTextoerror() {
		return this.textoerror;
	}

	public void setTextoerror(String pTextoerror) {
		this.textoerror = pTextoerror;
	}

}
