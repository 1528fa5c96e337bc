/*
 * Base for administrative actions on an application server: subclasses supply process, and getURL
 * looks up a server's url by its primary key.
 */
package com.torravio.uci.core.fit.uci.monitor;

import com.torravio.common.hb.UtilHB;
import com.torravio.uci.core.fit.uci.DetailProcess;

/**
 * Superclase para acciones administrativas en el servidor de aplicaciones.
 * 
 */
public abstract class UCIAdmin extends DetailProcess {

	private static final String HQL_SERVER = "SELECT ta.url FROM com.torravio.hb.persistence.uci.Tapplicationserver ta WHERE ta.pk = :server";

	public abstract boolean process();
	
	/**
	 * Binds server to the :server parameter and casts the selected url to String.
	 */
	public String getURL(String server) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_SERVER);
		utilHB.setString("server",server);
		return (String) utilHB.getObject();
	}
		
}
