package com.torravio.uci.core.transform.mapping;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Tviewaccountcard;
import com.torravio.uci.common.UCIException;

import java.util.Map;

/**
 * @see Transform cuenta en base a numero de tarjeta que se encuentre en el bit
 *      35
 */
public class ISOAccountTransform extends FieldTransform {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.torravio.uci.core.transform.mapping.FieldTransform#transform(java
	 * .util .Map)
	 */
	@Override
	public Object transform(Map<String, Object> pParameters) throws Exception {
		// Only the first parameter value is used, and it must be the String from bit 35.
		return ISOAccountTransform.getTviewAccountCard(
				ISOAccountTransform.getPANfromTrack2((String) pParameters.values()
						.iterator().next())).getPk().getCcuenta();
	}

	/**
	 * @see Toma el numero de la tarjeta en base al bit 35 de la transferencia
	 *      ISO8583
	 * @param sBit35
	 * @return
	 * @throws Exception
	 */
	public static String getPANfromTrack2(final String sBit35)
			throws Exception {
		// Returns "" for null or empty input, and also when no separator is found or the separator
		// is at position 0. For example, ";1234=5678" gives "1234".
		String sPANTrack2 = "";
		if (sBit35 == null || sBit35.equals("")) {
			return "";
		}
		int pos1 = sBit35.indexOf('=');
		if (pos1 < 0) {
			// 'D' is used as the separator only when no '=' is present.
			pos1 = sBit35.indexOf('D'); // para cuando no viene =
		}
		if (pos1 > 0) {
			sPANTrack2 = sBit35.substring(0, pos1);
		}
		// The leading ';' is removed after the cut, so it never reaches the card lookup.
		if (sPANTrack2.length() > 0 && sPANTrack2.charAt(0) == ';') {
			sPANTrack2 = sPANTrack2.substring(1);
		}
		return sPANTrack2;
	}

	/**
	 * Obtiene la cuenta asociada a un numero de tarjeta
	 * 
	 * @param cardNumber
	 * @return Objeto con la cuenta
	 * @throws Exception
	 */
	public static Tviewaccountcard getTviewAccountCard(String cardNumber)
			throws Exception {
		// Only current rows for company 2 can match. A card with no row throws instead of
		// returning null.
		UtilHB util = new UtilHB();
		util.setSentence(ISOAccountTransform.HQL_ACCOUNT);
		util.setString("card", cardNumber);
		util.setTimestamp("exp", ApplicationDates.getDefaultExpiryTimestamp());
		Tviewaccountcard viewaccount = (Tviewaccountcard) util.getObject();
		if (viewaccount == null) {
			throw new UCIException("ISO8583",
				"SIN CUENTA ASOCIADA PARA LA TARJETA {0}", new Object[] { cardNumber });
		}
		return viewaccount;
	}

	/**
	 * Obtiene la cuenta
	 * 
	 * @param account
	 * @return Taccount cuenta encontrada
	 * @throws Exception
	 */
	public static Taccount getAccount(String account)
			throws Exception {
		// Reads the current account row by id. If it is absent, UCIException is thrown rather than
		// null returned.
		final TaccountKey key = new TaccountKey(account,
				ApplicationDates.getDefaultExpiryTimestamp(), 2);
		final Taccount taccount = (Taccount) Helper.getSession().get(
				Taccount.class, key);
		if (taccount == null) {
			throw new UCIException("ISO8583", "CUENTA {0} NO EXISTE", new Object[] { account });
		}
		return taccount;
	}

	/** Consulta para la obtencion de la cuenta asociada a una tarjeta */
	private static final String HQL_ACCOUNT = "from "
		+ "com.torravio.hb.persistence.acco.view.Tviewaccountcard o where "
		+ "o.pk.numerotarjeta = :card and "
		+ "       o.pk.cpersona_compania = 2 and "
		+ "      o.pk.fhasta = :exp ";
}
