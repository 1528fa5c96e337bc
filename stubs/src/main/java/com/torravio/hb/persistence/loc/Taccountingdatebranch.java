// Stand-in for the core banking framework's Taccountingdatebranch (outside code that cannot be had):
// the accounting date of a branch (TSUCURSALFECHACONTABLE).
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Date;

public class Taccountingdatebranch implements Serializable {

	private static final long serialVersionUID = 1L;

	private TaccountingdatebranchKey pk;
	private Date fcontable;

	public Taccountingdatebranch() {
	}

	public Taccountingdatebranch(TaccountingdatebranchKey pPk) {
		this.pk = pPk;
	}

	public TaccountingdatebranchKey getPk() {
		return this.pk;
	}

	public void setPk(TaccountingdatebranchKey pPk) {
		this.pk = pPk;
	}

	public Date getFcontable() {
		return this.fcontable;
	}

	public void setFcontable(Date pFcontable) {
		this.fcontable = pFcontable;
	}

}
