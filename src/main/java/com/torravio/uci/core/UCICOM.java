/*
 * Answers SMS requests: process takes a String array of message id, phone number and text,
 * normalises the phone, finds the client who owns that cell phone and puts a text reply into the
 * JMS response. switchOption picks a balance listing, the recent movements of one owned account,
 * or a help text, all worded from the smsMessages properties. Every query runs on the auxiliary
 * Hibernate session held by Helper, so openFit1Session must run before any lookup, and
 * closeFit1Session runs in a finally block. getCperson stores the client name in fullName and
 * process loads ph; switchOption reads both afterwards.
 */
package com.torravio.uci.core;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSessionAuxiliar;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.jms.ObjectMessage;

import org.hibernate.SQLQuery;
import org.hibernate.type.LongType;

public class UCICOM extends ProcessMessage {

	/**
	 * Finds a person whose phone of type CEL has enviarmensajes='1', plus the legal name from the
	 * tpersona row with the same fhasta; :fhasta is bound to the default expiry timestamp, so only
	 * rows carrying that date match.
	 */
	public static final String SQL_CUSER = "select a.cpersona,\n"
			+ "(select p.nombrelegal from tpersona p where\n"
			+ "p.cpersona=a.cpersona and\n"
			+ "p.fhasta=:fhasta) nombre\n" + "from tpersonatelefonos a where\n"
			+ " a.numerotelefono=:fono and\n" + " a.ctipotelefono='CEL' and\n"
			+ " a.enviarmensajes='1' and\n" + " a.fhasta=:fhasta";

	/**
	 * One row per account of the person that matches the fixed status, relation and condition
	 * codes, paired with its cash balance from vsaldosvista, or 0.00 through nvl when no balance
	 * row exists.
	 */
	public static final String SQL_BALANCE = "select\n" + " y.CCUENTA,\n"
			+ " nvl((select z.SALDOEFECTIVO from vsaldosvista z where\n"
			+ " z.CCUENTA=y.CCUENTA and\n"
			+ " z.CMONEDA_CUENTA=y.CMONEDA and\n"
			+ " z.CPERSONA_COMPANIACUENTA=y.CPERSONA_COMPANIA),0.00)\n"
			+ "  from vcuentaspersona y where\n" + "  y.CPERSONA=:cperson and\n"
			+ "  y.CESTATUSCUENTA='002' and\n"
			+ "  y.CRELACIONPRODUCTO='PRI' and\n"
			+ "  y.CCONDICIONOPERATIVA='NOR'";

	/**
	 * The debitocredito CASE fills at most one of the two amount columns per row, which the
	 * running balance in getLastMovements relies on; :since and :to bound fparticion as yyyyMM
	 * strings, while :sinceDate and :baseDate bound the accounting date itself.
	 */
	private static final String SQL_MOVEMENTS = "select\n"
			+ "     TT.FCONTABLEDESDE,\n"
			+ "     (select TS.DESCRIPCION FROM TSUBSISTEMATRANSACCIONES TS WHERE\n"
			+ "     TS.CIDIOMA=:idm\n"
			+ "   AND  TT.CSUBSISTEMA_TRANSACCION = TS.CSUBSISTEMA\n"
			+ "  and TT.CTRANSACCION = TS.CTRANSACCION\n"
			+ "  and TT.VERSIONTRANSACCION = TS.VERSIONTRANSACCION AND\n"
			+ "  TS.FHASTA = :fhasta) DESCRIPCION,\n"
			+ "       (case when debitocredito='D' then valormonedacuenta else null end) VALORDEBITOCUENTA,\n"
			+ "       (case when debitocredito='C' then valormonedacuenta else null end) VALORCREDITOCUENTA,TT.CUSUARIO,TT.CCANAL\n"
			+ "from  TTRANSACCIONSALDOS TT\n" + "where\n"
			+ "   tt.fcontabledesde between :sinceDate and :baseDate\n"
			+ "  and tt.ccuenta=:acc\n" + "  and tt.fparticion >= :since \n"
			+ "   and tt.fparticion <= :to \n"
			+ "  and TT.CTIPOSALDOCATEGORIA = 'SAL'\n"
			+ "  and TT.CTIPOSALDO not in ('CON','CER','EMI','APC','ACT','ACH','AOC','ONP','AUT')\n"
			+ "  and TT.CTIPORETENCION is null\n"
			+ "  and TT.CTIPOCOMPONENTE = 'VIS'\n"
			+ "order by TT.frealdesde";

	/**
	 * Sums the book balance valid on the day before :fcdate, i.e. before the first movement of the
	 * period; the sum is null when no row matches.
	 */
	private static final String SQL_INITIALBALANCE = "select sum(saldocontable)\n"
			+ "  from vsaldosvistafecha\n"
			+ " where ccuenta = :acc\n"
			+ "       and ((:fcdate)-1) between fcontabledesde and fcontablehasta\n"
			+ "   and cpersona_companiacuenta = :company";

	private static final String SQL_ADATE = "select fcontable\n"
			+ "from tsucursalfechacontable\n"
			+ "where cpersona_compania=:company and\n"
			+ "csucursal=0  and fhasta = to_date('2999-12-31','yyyy-mm-dd') ";

	/**
	 * A count above zero means the account is linked to the person, checked by verifyAccountOwner.
	 */
	private static final String SQL_VALACCOUNT = "select count(*) from vcuentaspersona vc where\n"
			+ "vc.CPERSONA=:cperson and\n" + "vc.CCUENTA=:acc";

	public static final Integer COMPANY = 2;

	public static final String LANGUAGE = "ES";

	private static final String CELL_NUMBER = "phone";

	private static final String TEXT_MESSAGE = "msg";

	// Nombre legal del cliente dueno del telefono.
	private String fullName;

	private PropertiesHandler ph;

	@Override
	public Message getMessage() throws Exception {
		return null;
	}

	@Override
	public String getIdentifier() throws Exception {
		return "";
	}

	@Override
	public String getMessageType(Serializable pMessage) throws Exception {
		return null;
	}

	public boolean process(ObjectMessage pResponse, Properties properties)
			throws Exception {

		String[] s = (String[]) this.msgData;

		UCILogger.getInstance().info(
				"Procesando Mensaje " + s[0] + " " + s[1] + " " + s[2]);

		/*
		 * 0 - MESSAGE_ID 1 - TELEPHONE_NUMBER 2 - MESSAGE TEXT
		 */

		String phoneNumber = s[1].trim();

		// A leading '5' drops the first three characters and a leading '+' the first four, each
		// replaced by '0': "51212345" becomes "012345". An empty number makes charAt throw before
		// any session is opened.
		if (phoneNumber.charAt(0) == '5') {
			phoneNumber = '0' + phoneNumber.substring(3);
		} else if (phoneNumber.charAt(0) == '+') {
			phoneNumber = '0' + phoneNumber.substring(4);
		}

		// The session must exist before getCperson, and the finally block closes it even when a
		// query or formatting step throws.
		openFit1Session();
		try {
			Long cpersonId = getCperson(phoneNumber);
			Integer cperson = cpersonId != null ? cpersonId.intValue() : null;

			if (cperson != null) {

				// Loaded per message and only for known clients; switchOption and every formatting
				// helper read it, so it must be set before switchOption runs.
				ph = new PropertiesHandler("smsMessages");

				String answer = switchOption(s[2], cperson);

				Map<String, String> m = new HashMap<String, String>();
				// The reply goes to the trimmed number as received, not to the normalised form
				// used for the lookup.
				m.put(CELL_NUMBER, s[1].trim());
				m.put(TEXT_MESSAGE, answer);

				UCILogger.getInstance().info(
						"Respuesta Mensaje " + s[0] + " :: " + answer);

				prepareResponse(pResponse, (Serializable) m);

			} else {
				UCILogger.getInstance().info(
						"El numero " + s[1]
								+ " no pertence a ningun Cliente");
				// An unknown number still gets a response, with a null payload, and process
				// returns true in both branches.
				prepareResponse(pResponse, null);
			}
		} finally {
			closeFit1Session();
		}

		return true;
	}

	private void prepareResponse(ObjectMessage pResponse, Serializable pData)
			throws Exception {
		pResponse.setObject(pData);
		pResponse.setStringProperty("SERVER", this.srcServer);
		pResponse.setStringProperty("CHANNEL", this.srcChannel);
		pResponse.setStringProperty("DISPOSITIVO", this.srcDevice);
		pResponse.setStringProperty("MESSAGE_TYPE", SendType.RESPONSE.getCode());
	}

	private String switchOption(String option, int cperson) throws Exception {

		// Keywords from the properties are searched in the upper-cased text, so a configured
		// keyword with lower-case letters never matches.
		option = option.trim().toUpperCase();

		String header = MessageFormat.format(ph.getStringValue("sms.header"),
				fullName);
		String footer = ph.getStringValue("sms.footer");

		// SALDOS
		if (option.indexOf(ph.getStringValue("sms.receivedMessageForBalances")) != -1) {
			// The balance keyword is tested first, so a text containing both keywords gets
			// balances; the header carries fullName set by getCperson.
			return header + getBalances(cperson) + footer;
		}

		// MOVIMIENTOS
		if (option.indexOf(" ") != -1
				&& option.indexOf(ph.getStringValue("sms.receivedMessageForLastMovements")) != -1) {
			// Everything after the first space is taken as the account: "<keyword> 1234" gives
			// "1234"; it is checked against the client before any movement is read.
			String account = option.substring(option.indexOf(" ") + 1).trim();
			if (verifyAccountOwner(cperson, account)) {
				return header + getLastMovements(account) + footer;
			} else
				return ph.getStringValue("sms.invalidAccount");
		}

		// AYUDA
		return ph.getStringValue("sms.help");
	}

	private void openFit1Session() throws Exception {
		// Any Throwable, including Errors, is printed and rethrown as a checked Exception, so
		// callers see one failure type.
		try {
			Helper.setAuxiliarSession(HbSessionAuxiliar.getInstance().getSession());
		} catch (Throwable e) {
			e.printStackTrace();
			throw new Exception(e);
		}
	}

	private void closeFit1Session() throws Exception {
		try {
			Helper.closeAuxiliarSession();
		} catch (Throwable e) {
			e.printStackTrace();
			throw new Exception(e);
		}
	}

	private Long getCperson(String cellNumber) throws Exception {
		
		// Returns null when no row matches; with several matching rows only the first is used.
		SQLQuery sql = Helper.getAuxiliarSession().createSQLQuery(
				SQL_CUSER);

		sql.setString("fono", cellNumber);
		sql.setTimestamp("fhasta",
				ApplicationDates.getDefaultExpiryTimestamp());

		@SuppressWarnings("unchecked")
		List<Object[]> l = sql.list();
		if (!l.isEmpty()) {
			Object[] o = l.iterator().next();
			// Side effect: the name is kept for the reply header that switchOption builds later.
			fullName = (String) o[1];
			return (Long) BeanManager.convertObject(o[0], Long.class);
		} else {
			return null;
		}
	}

	private String getBalances(Integer cperson) throws Exception {
		SQLQuery sql = Helper.getAuxiliarSession().createSQLQuery(
				SQL_BALANCE);
		sql.setInteger("cperson", cperson);
		@SuppressWarnings("unchecked")
		List<Object[]> l = sql.list();
		String data = "";

		if (l.size() > 0) {
			// Each account adds one formatted sms.balances entry with account and balance; an
			// empty result returns the sms.withoutAccounts text instead.
			for (Object[] row : l) {
				data += MessageFormat.format(
						ph.getStringValue("sms.balances"), row[0], row[1]);
			}
		} else {
			return ph.getStringValue("sms.withoutAccounts");
		}
		return data;
	}

	private Date getAccountingDate() throws Exception {

		SQLQuery sql = Helper.getAuxiliarSession().createSQLQuery(
				SQL_ADATE);
		sql.setInteger("company", COMPANY);

		// uniqueResult throws if several rows match and gives null when none does.
		return (Date) sql.uniqueResult();
	}

	private Date getLastMonthDate(Date baseDate) throws Exception {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(baseDate);
		// Moves the date to the first day of its own month, so the 17th of a month becomes the 1st
		// of that same month.
		gc.set(Calendar.DAY_OF_MONTH, gc.getActualMinimum(Calendar.DAY_OF_MONTH));

		return new Date(gc.getTimeInMillis());
	}

	private BigDecimal getInitialBalance(String account, Date date)
			throws Exception {

		SQLQuery sql = Helper.getAuxiliarSession().createSQLQuery(
				SQL_INITIALBALANCE);
		sql.setString("acc", account);
		sql.setDate("fcdate", date);
		sql.setInteger("company", COMPANY);

		return (BigDecimal) sql.uniqueResult();
	}

	private String getLastMovements(String account) throws Exception {

		// The period runs from the first of the accounting date's month up to the accounting date.
		Date accountingDate = getAccountingDate();
		Date startingDate = getLastMonthDate(accountingDate);

		
		List<Object[]> moves = bringLastMovements(account,
				startingDate, accountingDate);

		if (moves.size() > 0) {

			BigDecimal initialBalance = getInitialBalance(account, startingDate);

			// No balance row yields a null sum, treated as a starting balance of zero.
			if (initialBalance == null)
				initialBalance = BigDecimal.ZERO;

			BigDecimal closingBalance = initialBalance;

			List<String> smoves = new ArrayList<String>();
			List<BigDecimal> initialBalancesByMove = new ArrayList<BigDecimal>();

			String move = "";
			// closingBalance is a running total: debits subtract, credits add, and each applied
			// amount appends the balance after that movement, so entry k is the balance after
			// movement k. A row with neither amount adds an empty text and no balance.
			for (Object[] row : moves) {
				move = "";
				// fecha + descripcion + valor(debito o credito)
				SimpleDateFormat sd = new SimpleDateFormat("dd-MMM-yyyy");
				String date = sd.format((Date) BeanManager.convertObject(
						row[0],
						Date.class));
				if (row[2] != null) {
					closingBalance = closingBalance.subtract((BigDecimal) BeanManager.convertObject(
							row[2],
							BigDecimal.class));
					initialBalancesByMove.add(closingBalance);
					move += MessageFormat.format(
							ph.getStringValue("sms.movement.debit"), date,
							row[1], (String) BeanManager.convertObject(
									row[2], String.class));
				}
				if (row[3] != null) {
					closingBalance = closingBalance.add((BigDecimal) BeanManager.convertObject(
							row[3],
							BigDecimal.class));
					initialBalancesByMove.add(closingBalance);
					move += MessageFormat.format(
							ph.getStringValue("sms.movement.credit"), date,
							row[1], (String) BeanManager.convertObject(
									row[3], String.class));
				}
				smoves.add(move);
			}
			return getLastMovementsAsString(smoves, initialBalancesByMove,
					initialBalance, closingBalance);
		} else {
			return MessageFormat.format(
					ph.getStringValue("sms.noMovements"), account);
		}
	}

	private String getLastMovementsAsString(List<String> smoves,
			List<BigDecimal> balances, BigDecimal initialBalance,
			BigDecimal closingBalance) throws Exception {
		String moves = "";
		// Only the last five movements are shown. With eight, start is 3, the opening line uses
		// balances[2], the balance after the third movement, and movements 3 to 7 follow; the
		// closing line always shows the full running total.
		if (smoves.size() <= 5) {
			moves += MessageFormat.format(
					ph.getStringValue("sms.initialBalance"), initialBalance);
			for (String s : smoves) {
				moves += s;
			}
		} else {
			int start = smoves.size() - 5;
			moves += MessageFormat.format(
					ph.getStringValue("sms.initialBalance"), balances.get(start - 1));
			for (int i = start; i < smoves.size(); i++) {
				moves += smoves.get(i);
			}
		}

		moves += MessageFormat.format(
				ph.getStringValue("sms.closingBalance"), closingBalance);
		return moves;
	}

	private List<Object[]> bringLastMovements(String account, Date startingDate, Date accountingDate)
			throws Exception {
		SQLQuery sql = Helper.getAuxiliarSession().createSQLQuery(
				SQL_MOVEMENTS);
		sql.setString("acc", account);
		sql.setString("idm", LANGUAGE);
		sql.setDate("sinceDate", startingDate);
		sql.setDate("baseDate", accountingDate);
		sql.setTimestamp("fhasta",
				ApplicationDates.getDefaultExpiryTimestamp());

		// Partitions are compared as yyyyMM text, from the month of startingDate up to the month
		// of the default expiry date.
		SimpleDateFormat f = new SimpleDateFormat("yyyyMM");
		sql.setString("since", f.format(startingDate));
		sql.setString("to", f.format(ApplicationDates.getDefaultExpiryDate()));

		return sql.list();
	}

	private boolean verifyAccountOwner(Integer cperson, String account)
			throws Exception {
		SQLQuery sql = Helper.getAuxiliarSession().createSQLQuery(
				SQL_VALACCOUNT);

		sql.setInteger("cperson", cperson);
		sql.setString("acc", account);

		// Declares the count column as a Long so the cast below holds whatever numeric type the
		// driver returns.
		sql.addScalar("count(*)", new LongType());

		Long count = (Long) sql.uniqueResult();

		if (count.intValue() > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Message serializableToMessage(Serializable pResponse,
			String pChannel, String pDevice, Serializable pRequest)
			throws Exception {
		return null;
	}

}
