package com.torravio.uci.core.transform.parser;

import com.torravio.hb.persistence.uci.Tmessagestructurefields;
import com.torravio.uci.common.UCIException;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parser de un registro de una estructura registrada: un Map (nombre de campo, valor), como las
 * filas de una hoja XLS, o una lista de valores (un registro separado por tabuladores) que toma
 * los nombres de los campos de la estructura en su orden.
 */
public class MapParser extends Parser {

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public MapParser(String pStructure) {
		this.structure = pStructure;
	}

	@Override
	public void parse(Serializable pMessage) throws Exception {
		this.values.clear();
		if (pMessage instanceof Map) {
			getStructureFields(this.structure);
			for (Map.Entry<?, ?> e : ((Map<?, ?>) pMessage).entrySet()) {
				this.values.put(String.valueOf(e.getKey()), e.getValue());
			}
			return;
		}
		List<?> record;
		if (pMessage instanceof List) {
			record = (List<?>) pMessage;
		} else if (pMessage instanceof Object[]) {
			record = Arrays.asList((Object[]) pMessage);
		} else {
			throw new UCIException("PAR-0003", "REGISTRO NO VALIDO PARA LA ESTRUCTURA " + this.structure + ": " + pMessage);
		}
		List<Tmessagestructurefields> fields = getStructureFields(this.structure);
		for (int i = 0; i < fields.size(); i++) {
			this.values.put(fields.get(i).getPk().getCcampo(), i < record.size() ? record.get(i) : null);
		}
	}

	@Override
	public Serializable serialize() throws Exception {
		return new LinkedHashMap<String, Object>(this.values);
	}

	@Override
	public Object getFieldValue(String pKey) throws Exception {
		return this.values.get(pKey);
	}

	@Override
	public void setFieldValue(String pKey, Object pValue) throws Exception {
		this.values.put(pKey, pValue);
	}

	@Override
	public Collection<String> getFieldValueKeys() throws Exception {
		return this.values.keySet();
	}
}
