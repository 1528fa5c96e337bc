/*
 * Finds fixed-term accounts that mature between the current database date and two days later,
 * joined with TPERSONA for the legal name. It writes them as rows of an HTML table and sends the
 * result as one mail. Exceptions propagate to the caller, and the session is closed either way.
 * The parameter string is returned unchanged.
 */
package com.torravio.uci.core.tasks;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.MailMessage;
import com.torravio.common.conectivity.HbSession;
import com.torravio.uci.client.ToDo;

import java.sql.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;

public class SendDepositMail implements ToDo {
    private static final String SEPARADOR="</td><td>";
    @Override
    public String execute(String pParamaters) throws Exception {
        Helper.setSession(HbSession.getInstance().openSession());
        try {            
            // The same :fecha value is bound to both ends of the BETWEEN. The upper end is that
            // date plus 2 in the database's date arithmetic.
            String sql="SELECT A.CCUENTA, B.NOMBRELEGAL, A.MONTO, A.TASA, A.PLAZO, A.FVENCIMIENTO FROM VCUENTASPLAZOFIJO A, TPERSONA B WHERE  A.CPERSONA=B.CPERSONA AND  A.FVENCIMIENTO BETWEEN :fecha  AND :fecha + 2";
            Date fecha= new Date(ApplicationDates.getDBDate().getTime() );
            Session s= Helper.getSession();
            String datos="";
            SQLQuery query=s.createSQLQuery(sql);
            query.setDate("fecha", fecha);
            ScrollableResults rs=null;
            rs=query.scroll();
            rs.beforeFirst();
            datos="<html xmlns='http://www.w3.org/1999/xhtml'><body><div style='color:#000066'><strong>Se informa que las siguientes cuentas estan proximas a vencerse: </strong></div>"+
            		"<div></div>"+
            		"<table width='100%' border='1' align='center' bordercolor='#990000' bgcolor='#CCCCFF'>"+
             			"<tr><td><strong> CUENTA </strong>"+
             			SEPARADOR+
             			"<strong> NOMBRE LEGAL </strong>"+
             			SEPARADOR+
             			"<strong> MONTO </strong>"+
             			SEPARADOR+
             			"<strong> TASA </strong>"+
             			SEPARADOR+
             			"<strong> PLAZO </strong>"+
             			SEPARADOR+
             			"<strong> FECHA VENCIMIENTO </strong></td></tr>";
            
            // Columns follow the SELECT order. row[0] and row[1] are concatenated directly, so a
            // null value prints as "null". The other columns call toString, so a null value in
            // them throws.
            while(rs.next()){
                Object[] row=rs.get();
				datos+="<tr><td>"+row[0]+
             				SEPARADOR+
             				row[1]+
             				SEPARADOR+
             				row[2].toString()+
             				SEPARADOR+
             				row[3].toString()+
             				SEPARADOR+
             				row[4].toString()+
             				SEPARADOR+
             				row[5].toString()+"</td></tr>";
            }
            datos += "</table></body></html>";
            // The mail is sent even when no account matches, and then it holds only the header
            // row.
            MailMessage mail = new MailMessage("Tercera prueba",datos,"destinatario@correo.example");
            mail.send();
        }finally {
            Helper.closeSession();
        }
        return pParamaters;
    }
}
