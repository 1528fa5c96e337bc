/*
 * Serializable description of one controller parameter: its name, description, expected Java type,
 * whether it is required, a current value, and an optional domain of allowed codes with labels.
 * Only the value and the domain entries can change after construction.
 */
package com.torravio.uci.server.manager;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Descripcion de un parametro de un controlador.
 */
public class ParameterDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String description;
	private final Class type;
	private final boolean required;
	private String value;
	/**
	 * Insertion order is kept; adding an existing code replaces its label and keeps its position.
	 */
	private final Map<String, String> domain = new LinkedHashMap<String, String>();

	public ParameterDetail(String name, String description, Class type, boolean required) {
		this.name = name;
		this.description = description;
		this.type = type;
		this.required = required;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public Class getType() {
		return type;
	}

	public boolean isRequired() {
		return required;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void addDomainValue(String code, String label) {
		domain.put(code, label);
	}

	/**
	 * Returns the live map, so callers can change the domain through it.
	 */
	public Map<String, String> getDomain() {
		return domain;
	}
}
