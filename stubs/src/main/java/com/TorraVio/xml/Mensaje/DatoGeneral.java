// Stand-in for the FML library's DatoGeneral (outside code that cannot be had): one named value
// of a message section, printed as <NAME>value</NAME>.
package com.TorraVio.xml.Mensaje;

public class DatoGeneral {

	private final String nombre;
	private final String valor;

	public DatoGeneral(String pNombre, String pValor) {
		this.nombre = pNombre;
		this.valor = pValor;
	}

	public String getNombre() {
		return this.nombre;
	}

	public String getValor() {
		return this.valor;
	}
}
