/*
 * Sends SMS reminders for overdue loans using the auxiliary database session. It lists the
 * accounts matched by SQL_ACCOUNTS with their debtor person, then looks up each person's
 * messaging-enabled cell number and the pending amount. It builds one text per account and hands
 * all texts to the cell-phone gateway in one call. Accounts without a cell number are only logged.
 * Any failure is logged and swallowed, and every path returns an empty string.
 */
package com.torravio.uci.core.tasks;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSessionAuxiliar;
import com.torravio.uci.client.ToDo;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.sms.ComunicationToCellPhone;

import java.math.BigDecimal;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;

public class NotifyDueLoans implements ToDo {

    /**
     * Each row holds ccuenta, nombrecuenta, cmoneda and the debtor's cpersona, read by index 0 to
     * 3 in execute; reordering the select list breaks those conversions.
     */
    public static final String SQL_ACCOUNTS = "select\n" + //
                    "b.ccuenta,b.nombrecuenta,b.cmoneda,\n" + //
                    "(select c.cpersona from tcuentaspersona c where\n" + //
                    "c.ccuenta=b.ccuenta and\n" + //
                    "c.cpersona_compania=b.cpersona_compania and\n" + //
                    "c.crelacionproducto='DEU' and\n" + //
                    "c.fhasta=to_timestamp('2999-12-31','yyyy-mm-dd')) cpersona\n" + //
                    "from tcuenta b where\n" + //
                    "b.cestatuscuenta='004' and\n" + //
                    "b.csubsistema='06' and\n" + //
                    "b.fhasta=to_timestamp('2999-12-31','yyyy-mm-dd') order by b.nombrecuenta";

    public static final String SQL_INSTALMENT = "select valorPendienteCobro(:fecha, :acc) valor\n" + //
                    "from tcuenta a where\n" + //
                    "a.ccuenta=:acc\n" + //
                    "and fhasta = to_timestamp('2999-12-31','yyyy-mm-dd')";

    public static final String SQL_CELLNUMBER = "select d.numerotelefono from tpersonatelefonos d where\n" + //
                    "d.cpersona=:cperson  and\n" + //
                    "d.ctipotelefono='CEL' and\n" + //
                    "d.enviarmensajes=1 and\n" + //
                    "d.fhasta = to_timestamp('2999-12-31','yyyy-mm-dd')";

    public static final String SMS_1 = "Estimado(a) ";

    public static final String SMS_2 = ", le recordamos que su Cr\u00e9dito ";

    public static final String SMS_3 = " tiene Cuota(s) Vencidas por ";

    public static final String SMS_4 = " Entidad Ejemplo ";

    public String execute(String pParamaters) throws Exception {
        try {

            openFit1Session();
            // Messages are keyed by phone number, each under its own key object, so a person with
            // several overdue loans, or several people sharing a number, get one message per loan.
            Map<String, String> m = new IdentityHashMap<String, String>();
            String cellNumber = "";
            String account = "";
            String name = "";
            Integer cperson = null;
            // Messages are only collected inside the loop, and nothing is sent until every account
            // has been processed, so an error on any account means no message goes out.
            for (Iterator<Object[]> iterator = getAccounts().iterator(); iterator.hasNext();) {
                Object[] row = iterator.next();

                cperson = (Integer) BeanManager.convertObject(row[3], Integer.class);
                cellNumber = getCellNumber(cperson);
                account = (String) BeanManager.convertObject(row[0], String.class);
                name = (String) BeanManager.convertObject(row[1], String.class);

                if (cellNumber != null) {

                    // For account name N, account A1, pending amount 25.50 and currency USD, the
                    // text reads "Estimado(a) N, le recordamos que su Crédito A1 tiene Cuota(s)
                    // Vencidas por 25.50 USD" followed by SMS_4. A null pending amount is printed
                    // as "null", and the greeting uses the account name, not a person's name.
                    m.put(new String(cellNumber),                        //
                                    NotifyDueLoans.SMS_1 + name + NotifyDueLoans.SMS_2 + account + NotifyDueLoans.SMS_3 + getInstalment(account) + " " +
                                                    BeanManager.convertObject(row[2], String.class) + NotifyDueLoans.SMS_4);
                }
                else {
                    UCILogger.getInstance().warning("El Socio(a) " + name + " (" + cperson + ") No tiene asignado ningun Numero Celular, " + "y no se pudo realizar la Notificación de su Crédito Vencido " + account + " via SMS");
                }
            }
            // The gateway connection is closed in the inner finally even when sending fails,
            // before the outer catch logs the error.
            ComunicationToCellPhone cm = new ComunicationToCellPhone("");
            cm.openConnection();
            try {
                cm.sendMessages(m);
            }
            finally {
                cm.closeConnection();
            }
        }
        catch (Exception e) {
            UCILogger.getInstance().throwing(e);
            return "";
        }
        finally {
            closeFit1Session();
        }
        return "";
    }

    /**
     * Any failure is printed and rewrapped; because execute calls this inside its try, the failure
     * ends up logged there and the method returns an empty string.
     */
    private void openFit1Session() throws Exception {
        try {
            Helper.setAuxiliarSession(HbSessionAuxiliar.getInstance().getSession());
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        }
    }

    /**
     * An exception thrown here from execute's finally replaces the normal empty-string return.
     */
    private void closeFit1Session() throws Exception {
        try {
            Helper.closeAuxiliarSession();
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        }
    }

    /**
     * uniqueResult expects at most one row, so a person with two matching cell numbers throws a
     * Hibernate exception that aborts the whole run.
     */
    private String getCellNumber(Integer cperson) throws Exception {
        SQLQuery sql = Helper.getAuxiliarSession().createSQLQuery(NotifyDueLoans.SQL_CELLNUMBER);
        sql.setInteger("cperson", cperson);
        Object object = sql.uniqueResult();
        if (object != null) {
            return (String) object;
        }
        return null;
    }

    private BigDecimal getInstalment(String account) throws Exception {
        SQLQuery sql = Helper.getAuxiliarSession().createSQLQuery(NotifyDueLoans.SQL_INSTALMENT);
        // The due date comes from the JVM clock, unlike the database timestamps used by the other
        // tasks here.
        sql.setDate("fecha", new java.util.Date());
        sql.setString("acc", account);
        Object object = sql.uniqueResult();
        if (object != null) {
            return (BigDecimal) object;
        }
        return null;
    }

    /**
     * Native queries return untyped rows, so the raw list is returned as object arrays without a
     * type check.
     */
    private List<Object[]> getAccounts() throws Exception {
        SQLQuery sql = Helper.getAuxiliarSession().createSQLQuery(NotifyDueLoans.SQL_ACCOUNTS);
        return sql.list();
    }
}
