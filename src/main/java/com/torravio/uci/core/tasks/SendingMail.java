/*
 * Emails reminders about transactions pending rating, but only when the server clock falls in a
 * ten-minute slot given by the caller. execute opens a Hibernate session through Helper and stores
 * it in the session field. It then checks the slot and calls sendmailsectorista followed by
 * sendmailjefebanca, and the finally block closes the session. sendmailsectorista mails each
 * officer their own count. sendmailjefebanca lists role-holding heads and, through sendmailbanca,
 * mails each head an HTML table of the officers for that head's banca value.
 */
package com.torravio.uci.core.tasks;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.MailSender;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.uci.client.ToDo;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;

public class SendingMail implements ToDo {
	/**
	 * Counts matching messages per officer (first name plus paternal surname) together with that
	 * officer's address of type 'MA', which becomes the recipient. Every joined table is limited
	 * to rows whose FHASTA equals :fhasta. A message is kept when its TMOVIMIENTOORIGENCONTROL
	 * lookup yields '8' (also the default when no row is found) or when the row with
	 * CCALIFICACIONMOVIMIENTO 2 yields '0'.
	 */
	private static final String SQL_MAIL_SECTORISTAS = " select 	trim(d.PRIMERNOMBRE) || ' ' || trim(d.APELLIDOPATERNO)  as Funcionario, g.direccion, count(a.NUMEROMENSAJE) as Cantidad " +
                                                  " from TMOVIMIENTOORIGEN  a, TMOVIMIENTOS b , TPERSONA c,TNATURALINFORMACIONBASICA d ,TUSUARIOS e,TPERSONADIRECCIONES g " +
                                                  " where a.NUMEROMENSAJE = b.NUMEROMENSAJE " +
                                                  " and b.STRANSACCION = :stransaccion " +
                                                  " and a.IDENTIFICACIONBENEFICIARIO= c.IDENTIFICACION  " +
                                                  " and c.FHASTA= :fhasta  " +
                                                  " and c.CUSUARIO_OFICIALPERSONA= e.CUSUARIO " +
                                                  " and e.FHASTA= :fhasta " +
                                                  " and e.CPERSONA= d.CPERSONA  " +
                                                  " and d.FHASTA= :fhasta " +
                                                  " and e.CPERSONA = g.CPERSONA " +
                                                  " and g.ctipodireccion='MA' " +
                                                  " and g.FHASTA= :fhasta " +
                                                  " and  (coalesce((select OPERACIONINUSUAL from TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE and FHASTA = '2999-12-31 00:00:00.0' ),'8') = '8'" +
                                                  " or  coalesce((select OPERACIONINUSUAL from TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE and FHASTA= '2999-12-31 00:00:00.0' and CCALIFICACIONMOVIMIENTO =2 ),8) ='0') " +
                                                  " group by trim(d.PRIMERNOMBRE) || ' ' || trim(d.APELLIDOPATERNO), g.direccion ";       

	/**
	 * Same count as SQL_MAIL_SECTORISTAS, but without the address join and restricted to
	 * beneficiaries whose TPERSONA.CTIPOBANCA equals :fbanca.
	 */
	private static final String SQL_MAIL_JEFE_SECT = " select 	trim(d.PRIMERNOMBRE) || ' ' || trim(d.APELLIDOPATERNO)  as Funcionario, count(a.NUMEROMENSAJE) as Cantidad " +
                                                 " from TMOVIMIENTOORIGEN  a, TMOVIMIENTOS b , TPERSONA c,TNATURALINFORMACIONBASICA d ,TUSUARIOS e " +
                                                 " where a.NUMEROMENSAJE = b.NUMEROMENSAJE " +
                                                 " and b.STRANSACCION = :stransaccion " +
                                                 " and a.IDENTIFICACIONBENEFICIARIO= c.IDENTIFICACION  " +
                                                 " and c.FHASTA= :fhasta  " +
                                                 " and c.CTIPOBANCA= :fbanca " +
                                                 " and c.CUSUARIO_OFICIALPERSONA= e.CUSUARIO " +
                                                 " and e.FHASTA= :fhasta " +
                                                 " and e.CPERSONA= d.CPERSONA  " +
                                                 " and d.FHASTA= :fhasta " +
                                                 " and  (coalesce((select OPERACIONINUSUAL from TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE and FHASTA = '2999-12-31 00:00:00.0' ),'8') = '8'" +
                                                 " or  coalesce((select OPERACIONINUSUAL from TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE and FHASTA= '2999-12-31 00:00:00.0' and CCALIFICACIONMOVIMIENTO =2 ),8) ='0') " +
                                                 " group by trim(d.PRIMERNOMBRE) || ' ' || trim(d.APELLIDOPATERNO) ";         
	
	
	/**
	 * Lists users holding a role with code from '401' to '409', returning the name, a 16-character
	 * slice of DESCRIPCION starting at position 15 as BANCA, and the 'MA' address. The BANCA text
	 * is later bound to :fbanca, so it must equal CTIPOBANCA for any officer to be found.
	 */
	private static final String SQL_MAIL_BANCA = " select trim(d.PRIMERNOMBRE) || ' ' || trim(d.APELLIDOPATERNO)  as Funcionario,SUBSTRING(DESCRIPCION,15,16) AS BANCA, f.direccion " +  
                                            " from TROLES a, TCOMPANIAUSUARIOS b, TUSUARIOS c, TNATURALINFORMACIONBASICA d, TPERSONADIRECCIONES f " +  
                                            " where a.crol=b.crol and b.fhasta= :fhasta " +
                                            " and b.cusuario=c.cusuario and c.fhasta= :fhasta " +
                                            " and c.cpersona=d.cpersona and d.fhasta= :fhasta " + 
                                            " and c.CPERSONA = f.CPERSONA and f.ctipodireccion='MA' and f.FHASTA= :fhasta " + 
                                            " and a.crol >='401' and a.crol <= '409' ";

						 
	
	/**
	 * Assigned in execute and shared by the three query methods, which must not run before that
	 * assignment.
	 */
	private Session session = null;
	private Session unusedSession = null;	

	protected static final Logger LOG = TorravioLogger.getLogger();
  
	@Override
	public String execute(String pParameters) throws Exception {

		// pParameters is expected as "name,slot" and only param[1] is read. Input without a comma
		// fails at the slot comparison, after the session is opened; the finally block still
		// closes it.
		String param[] = pParameters.split(",");

		Helper.setSession(HbSession.getInstance().openSession());
		
		try {

     		session = Helper.getSession();

			boolean envioCorreo = false;
			
			/* Prueba estatica tomando la hora del servidor */
			
            GregorianCalendar servidor = new GregorianCalendar(); 
            String hour = String.valueOf(servidor.get(Calendar.HOUR_OF_DAY));
            String minute= String.valueOf(servidor.get(Calendar.MINUTE));
            // The slot code is the hour followed by the tens digit of the minute: 18:47 gives
            // minute "4" and code "184". Any single-digit minute becomes "0", so 18:05 gives
            // "180".
            if (minute.length()==1){
            	minute = "0";
            }
            minute = minute.substring(0,1);
            String hourMinute = hour+minute;
            
            // A one-digit hour gives a two-character code, which is left-padded: 9:47 gives "94",
            // then "094".
            if (hourMinute.length()==2){
            	hourMinute = "0"+hourMinute;
            }
            // The match holds for the whole ten-minute window, so each run of the task inside that
            // window sends the mails again.
            if(hourMinute.compareTo(param[1])==0){
            	envioCorreo = true;
            }
    		
			/* Prueba estatica tomando la hora del servidor */

			
			if (envioCorreo) {
                                         
					/* ACCION A EJECUTAR PARA ENVIAR E CORREO MASIVO*/					
					
					MailSender mail = new MailSender("prueba", "prueba contenido", "destinatario@correo.example");
					mail.run();

					   // Officer mails go out first; an exception here propagates and the heads'
					   // mails are skipped.
					   this.sendmailsectorista();
					   
					// la nueva relacion  jefe - banca se toma de tpersona.ctipobanca
					   
					   this.sendmailjefebanca(); 
					   

 				  
			}
		} finally {
			Helper.closeSession();
		}
		return "";
	}
	
	
	/**
	 * Runs SQL_MAIL_SECTORISTAS with transaction type "1" and the default expiry timestamp, and
	 * sends each officer one mail with their pending count.
	 */
	private void sendmailsectorista() throws Exception {
		
		String cfuncionario = "";
		String ccorreo = "";
		String ctransaccion = "";
		String cabezamail = " Estimado Sr/Sra. ";
		String cuerpomail = " <br><br>Ud. tiene pendientes por calificar ";
		String piemail = " transacciones de lavado de activos <br><br> Atentamente <br><br> Entidad Financiera Ejemplo ";
		String detalle = "";
		 
		 ScrollableResults rSet = null;

	        try {

	           SQLQuery sql = session.createSQLQuery(SendingMail.SQL_MAIL_SECTORISTAS);

	            sql.setString("stransaccion", "1");
	            sql.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	   
	            rSet = sql.scroll();
	            while (rSet.next()) {
	                Object[] row = rSet.get();    

	                cfuncionario = (String) BeanManager.convertObject(row[0], String.class);
	                ccorreo = (String) BeanManager.convertObject(row[1], String.class);
	                // Columns are read by position: 0 is the name, 1 the address and 2 the count.
	                // The count is compared as text, so a row is skipped only when it converts
	                // exactly to "0".
	                ctransaccion = (String) BeanManager.convertObject(row[2], String.class);

	                if(ctransaccion.compareTo("0")!=0){
	   			
		   			   detalle = cabezamail + cfuncionario + cuerpomail + ctransaccion + piemail;
		   			   		   			   
					   MailSender mail = new MailSender("Lavado De Activos",detalle, ccorreo);
					   // An exception raised while sending ends the loop; the finally block still
					   // closes the cursor.
					   mail.run();
	                }

	            }
	        } finally {
	            if (rSet != null) {
	                rSet.close();
	            }
	          
	        }
		
	}


	/**
	 * For each head row from SQL_MAIL_BANCA, calls sendmailbanca, which runs a second query on the
	 * same session while this cursor is still open.
	 */
	private void sendmailjefebanca() throws Exception {
		
		String cjefebanca = "";
		String ccorreo = "";
		String ctipobanca = "";

		
		 ScrollableResults rSet = null;

	        try {
	           SQLQuery sql = session.createSQLQuery(SendingMail.SQL_MAIL_BANCA);
	           sql.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	            rSet = sql.scroll();
  

	            while (rSet.next()) {
	                Object[] row = rSet.get();
                 
	                   cjefebanca = (String) BeanManager.convertObject(row[0], String.class);
	   		           // Column order here is name, banca, address, so row[2] is the recipient and
	   		           // row[1] the banca value.
	   		           ccorreo = (String) BeanManager.convertObject(row[2], String.class);
	   		           ctipobanca = (String) BeanManager.convertObject(row[1], String.class);


		   			  	this.sendmailbanca(cjefebanca,ccorreo,ctipobanca);	
	   			   		
	            }
	        } finally {
	            if (rSet != null) {
	                rSet.close();
	            }
	          
	        }
		
	}


	/**
	 * Runs SQL_MAIL_JEFE_SECT for one banca value and collects the officers with a nonzero count
	 * as HTML table rows. A mail goes to the head's address only when at least one row was
	 * collected.
	 */
	private void sendmailbanca(String jefe,String correo,String Tipobanca) throws Exception {
		
		 ScrollableResults rSet = null;

		 String cfuncionario = "";
		 String ctransaccion = "";

		 
		 String tablafunini = ("<table><tr><td>Funcionario</td><td>Transac x calificar</td></tr>");
		 String tablafuncuerpo = "";
		 String tablafunfin = ("</table> ");
		 String detalle = "";
		
	   
		 String cabezamail = " Estimado Sr/Sra. ";
		 String cuerpomail = "<br><br>Lista de Sectoritas Con transacciones Pendientes de Calificar: ";
		 String piemail = "<br><br> Atentamente <br><br> Entidad Financiera Ejemplo ";		 
		 
			 
			 
		 	try {
			System.out.println("depuracion 18 a");
	           SQLQuery sql = session.createSQLQuery(SendingMail.SQL_MAIL_JEFE_SECT);
	            sql.setString("stransaccion", "1");
	            sql.setString("fbanca",Tipobanca);
	            sql.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	   
	            rSet = sql.scroll(ScrollMode.FORWARD_ONLY);
	            

	            while (rSet.next()) {
	                Object[] row = rSet.get();    

	                cfuncionario = (String) BeanManager.convertObject(row[0], String.class);
	   		        	   ctransaccion = (String) BeanManager.convertObject(row[1], String.class);
	   			  	   			   	
		                if(ctransaccion.compareTo("0")!=0){

		   		    	   // Each officer adds one row: officers with counts 3 and 5 give two <tr>
		   		    	   // elements between the header in tablafunini and the closing tag in
		   		    	   // tablafunfin.
		   		    	   tablafuncuerpo=tablafuncuerpo+"<tr><td>"+cfuncionario+"</td><td>"+ctransaccion+"</td></tr>";

	 
		                }  
		                
		                
	            }
	            

	           // An empty body means no officer for this banca had pending items, so no mail is
	           // sent.
	           if(tablafuncuerpo.length() > 0){
	        	   detalle=cabezamail+jefe+cuerpomail+tablafunini+tablafuncuerpo+tablafunfin+piemail;
	 			   MailSender mail = new MailSender("Lavado De Activos",detalle, correo);
	    		   mail.run();	

	    	   }

	        } finally {
	            if (rSet != null) {
	                rSet.close();
	            }
	          
	        }
		
	}	
	
    /**
     * "184" matches only from 18:40 to 18:49 server time. At any other time execute opens and
     * closes a session and sends nothing.
     */
    public static void main(String[] args) {
        try {
        	SendingMail task = new SendingMail();
            task.execute("Envia Mail Masivos,184");
        } catch (Exception e) {
            e.printStackTrace();
            
        }
    }	
	
}
