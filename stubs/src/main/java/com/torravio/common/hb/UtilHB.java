// Stand-in for the core banking framework's UtilHB (outside code that cannot be had):
// an HQL query with named parameters, on the thread's session (Helper) or the one given.
package com.torravio.common.hb;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.query.Query;
import org.hibernate.type.StandardBasicTypes;

import com.torravio.common.Helper;

public class UtilHB {

	private Session session;
	private Query query;

	public UtilHB() {
	}

	public UtilHB(Session pSession) {
		this.session = pSession;
	}

	public UtilHB(String pHql) {
		setSentence(pHql);
	}

	public UtilHB(String pHql, Session pSession) {
		this.session = pSession;
		setSentence(pHql);
	}

	public void setSentence(String pHql) {
		this.query = (this.session != null ? this.session : Helper.getSession()).createQuery(pHql);
	}

	public void setString(String pName, String pValue) {
		this.query.setParameter(pName, pValue, StandardBasicTypes.STRING);
	}

	public void setInteger(String pName, Integer pValue) {
		this.query.setParameter(pName, pValue, StandardBasicTypes.INTEGER);
	}

	public void setDate(String pName, Date pValue) {
		this.query.setParameter(pName, pValue, StandardBasicTypes.DATE);
	}

	public void setTimestamp(String pName, Timestamp pValue) {
		this.query.setParameter(pName, pValue, StandardBasicTypes.TIMESTAMP);
	}

	public void setReadonly(boolean pReadonly) {
		this.query.setReadOnly(pReadonly);
	}

	/** El unico (o primer) resultado, o null si no hay. */
	public Object getObject() {
		List l = this.query.setMaxResults(1).list();
		return l.isEmpty() ? null : l.get(0);
	}

	public List getList() {
		return this.query.list();
	}

	/** El indicador no cambia nada en esta version: siempre se lee la lista completa. */
	public List getList(boolean pFlag) {
		return this.query.list();
	}

	public List getResults() {
		return this.query.list();
	}

	public ScrollableResults getScroll() {
		return this.query.scroll();
	}
}
