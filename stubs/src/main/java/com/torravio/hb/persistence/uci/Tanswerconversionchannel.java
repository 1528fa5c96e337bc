// Stand-in for the core banking framework's Tanswerconversionchannel (outside code that cannot be had):
// conversion of a response code from one channel to another (TCONVERSIONRESPUESTACANAL).
package com.torravio.hb.persistence.uci;

import java.io.Serializable;

public class Tanswerconversionchannel implements Serializable {

	private static final long serialVersionUID = 1L;

	private TanswerconversionchannelKey pk;

	public Tanswerconversionchannel() {
	}

	public TanswerconversionchannelKey getPk() {
		return this.pk;
	}

	public void setPk(TanswerconversionchannelKey pPk) {
		this.pk = pPk;
	}

}
