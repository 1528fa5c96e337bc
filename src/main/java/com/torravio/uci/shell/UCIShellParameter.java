package com.torravio.uci.shell;

/**
 * Parametro de un comando del shell; la ayuda lo presenta como &lt;NOMBRE&gt; si es obligatorio
 * y [NOMBRE] si es opcional.
 */
public class UCIShellParameter {

	private final String name;
	private final String description;
	private final boolean required;

	public UCIShellParameter(String name, String description) {
		this(name, description, false);
	}

	public UCIShellParameter(String name, String description, boolean required) {
		this.name = name;
		this.description = description;
		this.required = required;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return required ? "<" + name.toUpperCase() + ">" : "[" + name.toUpperCase() + "]";
	}
}
