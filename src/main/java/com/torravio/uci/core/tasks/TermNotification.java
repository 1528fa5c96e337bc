/*
 * Opens a Hibernate session from HbSession and closes it at once, doing nothing else, and returns
 * an empty string.
 */
package com.torravio.uci.core.tasks;

import com.torravio.common.conectivity.HbSession;
import com.torravio.uci.client.ToDo;

import org.hibernate.Session;

public class TermNotification implements ToDo {

	/**
	 * Metodo para ejecutar la Tarea
	 */
	public String execute(String pParamaters) throws Exception {
		Session s = HbSession.getInstance().openSession();

		s.close();
		return "";

	}

}
