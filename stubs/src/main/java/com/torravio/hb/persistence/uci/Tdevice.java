// Stand-in for the core banking framework's Tdevice (outside code that cannot be had):
// the devices of each channel (TDISPOSITIVO); inicioautomatico and enlinea are "1"/"0".
package com.torravio.hb.persistence.uci;

import java.io.Serializable;

public class Tdevice implements Serializable {

	private static final long serialVersionUID = 1L;

	private TdeviceKey pk;
	private String controlador;
	private String parametros;
	private String descripcion;
	private String agrupamiento;
	private String inicioautomatico;
	private String enlinea;

	public Tdevice() {
	}

	public Tdevice(TdeviceKey pPk) {
		this.pk = pPk;
	}

	public TdeviceKey getPk() {
		return this.pk;
	}

	public void setPk(TdeviceKey pPk) {
		this.pk = pPk;
	}

	public String getControlador() {
		return this.controlador;
	}

	public void setControlador(String pControlador) {
		this.controlador = pControlador;
	}

	public String getParametros() {
		return this.parametros;
	}

	public void setParametros(String pParametros) {
		this.parametros = pParametros;
	}

	public String getDescripcion() {
		return this.descripcion;
	}

	public void setDescripcion(String pDescripcion) {
		this.descripcion = pDescripcion;
	}

	public String getAgrupamiento() {
		return this.agrupamiento;
	}

	public void setAgrupamiento(String pAgrupamiento) {
		this.agrupamiento = pAgrupamiento;
	}

	public String getInicioautomatico() {
		return this.inicioautomatico;
	}

	public void setInicioautomatico(String pInicioautomatico) {
		this.inicioautomatico = pInicioautomatico;
	}

	public String getEnlinea() {
		return this.enlinea;
	}

	public void setEnlinea(String pEnlinea) {
		this.enlinea = pEnlinea;
	}
}
