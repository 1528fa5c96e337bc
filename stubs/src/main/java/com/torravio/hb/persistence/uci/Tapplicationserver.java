// Stand-in for the core banking framework's Tapplicationserver (outside code that cannot be had):
// the application servers and their administration URL (TSERVIDORAPLICACION).
package com.torravio.hb.persistence.uci;

import java.io.Serializable;

public class Tapplicationserver implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pk;
	private String url;

	public Tapplicationserver() {
	}

	public String getPk() {
		return this.pk;
	}

	public void setPk(String pPk) {
		this.pk = pPk;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String pUrl) {
		this.url = pUrl;
	}
}
