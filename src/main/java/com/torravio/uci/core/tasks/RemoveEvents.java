package com.torravio.uci.core.tasks;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.uci.client.ToDo;
import com.torravio.uci.client.UCILogger;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.hibernate.SQLQuery;

/**
 * 
 * @torravio.advertences Se utiliza para borrar los registros colgados en
 *                      TDispositivoEventos de hace mas de 5 días
 */
public class RemoveEvents implements ToDo {

	public static final UCILogger LOGGER = UCILogger.getInstance();
	
	/**
	 * @torravio.advertences Se utiliza para borrar los registros colgados en
	 *                      TDispositivoEventos de hace mas de 5 días
	 */
	public String execute(String pParamaters) throws Exception {
		// The task opens its own session and always closes it in finally.
		Helper.setSession(HbSession.getInstance().openSession());
		String data = null;
		try {
			Helper.beginTransaction();
			SQLQuery qry = Helper
					.createSQLQuery("delete tdispositivoeventos where fstatus<:ref");

			// The cutoff is the database time minus five days. Only rows with fstatus strictly
			// earlier are deleted.
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTimeInMillis(ApplicationDates.getDBTimestamp().getTime());
			cal.add(Calendar.DAY_OF_MONTH, -5);
			Timestamp time = new Timestamp(cal.getTimeInMillis());
			qry.setTimestamp("ref", time);
			int count = qry.executeUpdate();
			data = "Registros eliminados " + count;
			Helper.commitTransaction();
		} catch (Exception e) {			
			Helper.rollbackTransaction();
		} finally {
			Helper.closeSession();
		}
		return data;
	}
}
