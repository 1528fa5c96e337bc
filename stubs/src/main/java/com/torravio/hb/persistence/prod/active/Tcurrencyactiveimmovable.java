// Stand-in for the core banking framework's Tcurrencyactiveimmovable (outside code that cannot be had):
// fixed-asset defaults of a product and currency (TMONEDAACTIVOSFIJOS).
package com.torravio.hb.persistence.prod.active;

import java.io.Serializable;
import java.math.BigDecimal;

public class Tcurrencyactiveimmovable implements Serializable {

	private static final long serialVersionUID = 1L;

	private TcurrencyactiveimmovableKey pk;
	private String cfrecuencia_depreciacion;
	private Integer numeroperiodos;
	private BigDecimal valorresidual;

	public Tcurrencyactiveimmovable() {
	}

	public Tcurrencyactiveimmovable(TcurrencyactiveimmovableKey pPk) {
		this.pk = pPk;
	}

	public TcurrencyactiveimmovableKey getPk() {
		return this.pk;
	}

	public void setPk(TcurrencyactiveimmovableKey pPk) {
		this.pk = pPk;
	}

	public String getCfrecuencia_depreciacion() {
		return this.cfrecuencia_depreciacion;
	}

	public void setCfrecuencia_depreciacion(String pCfrecuencia_depreciacion) {
		this.cfrecuencia_depreciacion = pCfrecuencia_depreciacion;
	}

	public Integer getNumeroperiodos() {
		return this.numeroperiodos;
	}

	public void setNumeroperiodos(Integer pNumeroperiodos) {
		this.numeroperiodos = pNumeroperiodos;
	}

	public BigDecimal getValorresidual() {
		return this.valorresidual;
	}

	public void setValorresidual(BigDecimal pValorresidual) {
		this.valorresidual = pValorresidual;
	}

}
