package com.torravio.uci.core.fit.uci;

import com.torravio.dto.management.Detail;

import java.util.HashMap;
import java.util.Map;

/**
 * Proceso de una transaccion que la central ejecuta por el nombre de su clase: recibe el Detail
 * del mensaje y los parametros del paso configurado, y deja en el Detail su respuesta.
 */
public abstract class DetailProcess {

	/**
	 * Mensaje que se procesa
	 */
	protected Detail detail;

	/**
	 * Parametros del paso configurado para la transaccion
	 */
	private Map<String, String> stepParameters = new HashMap<String, String>();

	/**
	 * Ejecuta el proceso sobre el detail
	 * 
	 * @return false si la transaccion no debe continuar con los pasos siguientes
	 */
	public abstract boolean process() throws Exception;

	/**
	 * Valor de un parametro del paso; sin el parametro, el campo de la peticion con ese nombre (null
	 * si tampoco esta)
	 */
	public String getValue(String pStepParameter) {
		String value = this.stepParameters.get(pStepParameter);
		if (value == null && this.detail != null && this.detail.findFieldByName(pStepParameter) != null
				&& this.detail.findFieldByName(pStepParameter).getValue() != null) {
			value = this.detail.findFieldByName(pStepParameter).getValue().toString();
		}
		return value;
	}

	public void setStepParameters(Map<String, String> pStepParameters) {
		this.stepParameters = new HashMap<String, String>(pStepParameters);
	}

	public Detail getDetail() {
		return this.detail;
	}

	public void setDetail(Detail pDetail) {
		this.detail = pDetail;
	}
}
