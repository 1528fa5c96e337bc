/*
 * A batch listener that only writes a debug log before the batch. After the batch it looks up the
 * highest card number currently in status 'ING'. postProcess then sets that number as the final
 * card on the latest card-request log row.
 */
package com.torravio.uci.core.fit.uci.preprocesor;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.gene.Tsolicitudecardslog;
import com.torravio.hb.persistence.lote.Tmessagelote;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.core.fit.uci.lote.LoteListener;

public class FinalNumberDebitCard implements 	 LoteListener  {
	
	/**
	 * Returns the numbers of company 2 plastic cards in status 'ING' at the default expiry date
	 * whose first 15 characters equal the largest such prefix among those cards.
	 */
	private final static String HQL_CARDS = "select tp.pk.numerotarjeta from com.torravio.hb.persistence.acco.view.Tplasticcard tp where tp.pk.fhasta=:vfhasta and tp.pk.cpersona_compania=2 and tp.cestatusplastico='ING' and substring(tp.pk.numerotarjeta,1,15)=(select max(substring(tp2.pk.numerotarjeta, 1, 15)) from com.torravio.hb.persistence.acco.view.Tplasticcard tp2 where tp2.pk.fhasta=:vfhasta and tp2.pk.cpersona_compania=2 and tp2.cestatusplastico='ING') ";
	
	/**
	 * The latest fsolicitud is taken over all rows, and the outer condition then keeps only the
	 * company 2 row at that date.
	 */
	private final static String HQL_SOLICITUD = "from Tsolicitudecardslog o where o.pk.fsolicitud = (select max(o2.pk.fsolicitud) from Tsolicitudecardslog o2) and o.pk.cpersona_compania = 2";

	@Override
	public void preProcess(Tmessagelote llotemsg) throws Exception {
		UCILogger.getInstance().debug("FinalNumberDebitCard Sin preProcess");
	}

	@Override
	public void postProcess(Tmessagelote tlotemsg) throws Exception {
		String tarjeta = obtainFinalCard();
		setFinalCard(tarjeta);
	}
	
	private void setFinalCard(String tarjeta) {
		UtilHB utilHB = new UtilHB(HQL_SOLICITUD);
		Tsolicitudecardslog solicitudecardslog = (Tsolicitudecardslog) utilHB.getObject();
		solicitudecardslog.setNumerotarjetafinal(tarjeta);
	}

	private String obtainFinalCard() {
		UtilHB utilhb=new UtilHB();
		utilhb.setSentence(HQL_CARDS);
		utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return (String) utilhb.getObject();
	}

}
