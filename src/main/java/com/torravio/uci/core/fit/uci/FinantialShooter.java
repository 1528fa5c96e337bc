/*
 * Records one authorizer's approve or reject decision on a stored banking route request, and
 * replays that request when the decision completes it. process() checks the transactional
 * password, copies the request keys from the detail into fields, and counts the authorizer rows in
 * status "001" and in "004". It then updates this authorizer's row and the requester's row. The
 * fields set at the start of process() are shared by every private helper, so they must be filled
 * before any query or key is built. With exactly one "001" row, an approval and no "004" rows, the
 * stored request is sent again through TorravioSender, and both rows move to "003" only when that
 * send answers code "0".
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.Uid;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.safe.Tibankingaccountinroute;
import com.torravio.hb.persistence.safe.TibankingaccountinrouteKey;
import com.torravio.hb.persistence.safe.Tibankingrouteauthorize;
import com.torravio.hb.persistence.safe.TibankingrouteauthorizeKey;
import com.torravio.security.TransactionalPasswordUtil;
import com.torravio.uci.core.fit.TorravioSender;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import org.hibernate.SQLQuery;

public class FinantialShooter extends DetailProcess {
	 private Integer cperson;
	 private String systemUser;
	 private Integer nruta;
	 private Integer sAutorizacion;
	 private String  action;
	 private Integer company;
	 
	 
	@Override
	public boolean process() {
        try {
	        // When a TRAN_KEY field is present it is checked against the detail's user, and a
	        // failed check throws HB010. Otherwise the check is left to the overload that takes
	        // the whole detail.
	        if(detail.findFieldByName("TRAN_KEY")!=null){
		        if(!TransactionalPasswordUtil.verifyTransactionalPassword(detail.getUser(), detail.findFieldByName("TRAN_KEY").getValue().toString()))
		        	throw new TorravioException("HB010","PASSWORD TRANSACCIONAL NO VALIDO");
	        }else{
	        	TransactionalPasswordUtil.verifyTransactionalPassword(detail);
	        }
	        
	        // All queries and keys below read these fields. A non-numeric value makes
	        // Integer.valueOf throw NumberFormatException, which the catch turns into an error
	        // response.
	        this.cperson=Integer.valueOf(detail.findFieldByNameCreate("CPERSONA").getValue().toString());
	        this.systemUser=detail.findFieldByNameCreate("CUSUARIO_SISTEMA").getValue().toString();
	        this.nruta=Integer.valueOf(detail.findFieldByNameCreate("NRUTA").getValue().toString());
	        this.sAutorizacion=  Integer.valueOf(detail.findFieldByNameCreate("SAUTORIZACION").getValue().toString());
	        this.action=detail.findFieldByNameCreate("ACCION").getValue().toString();
	        this.company=detail.getCompany();
	        
	        // count(*) without grouping always returns one row, so intValue is not reached with
	        // the null that getNumberOfAuthorizers gives on an empty list.
	        int aNumber=getNumberOfAuthorizers("001").intValue();
	        int rejected=getNumberOfAuthorizers("004").intValue();
	        
	        // Trace: aNumber 1, action "1", rejected 0 runs shootTransaction. Code "0" sets both
	        // rows to "003", and any other code leaves both rows unchanged while the response
	        // holds the send result. Any action other than "1" sets both rows to "004".
	        if (aNumber==1)
	        { 
	        	if (this.action.compareTo("1")==0)
	        	{		
	        		// Short-circuit evaluation means the stored request is only sent when no row
	        		// is in "004".
	        		if(rejected==0 && (shootTransaction()))
	        		{
	        			updateAuthorizerStatus("003");
	        			updateRequesterStatus("003");
	        		}
	        	}
	        	else
	        	{
	        		updateAuthorizerStatus("004");
		        	updateRequesterStatus("004");
	        	}	        		
	        }
	        	
	        // With more than one "001" row, an approval only moves this authorizer to "002". The
	        // requester row follows only when nothing is rejected. When aNumber is 0, neither
	        // block runs and no row changes.
	        if (aNumber>1){
	        	if (this.action.compareTo("1")==0)
	        	{
	        		updateAuthorizerStatus("002");
	        		if (rejected==0)
	        			updateRequesterStatus("002");
	        	}
	        	else
	        	{
	        		updateAuthorizerStatus("004");
		        	updateRequesterStatus("004");
	        	}
	        		
	        }
	        // The status updates are flushed before the response is set. Only rejections get the
	        // fixed message, and approvals keep the response that shootTransaction set.
	        Helper.flushTransaction();
        	if (!("1".equals(action)))
        		detail.setResponse(new GeneralResponse("0", "OPERACION RECHAZADA CORRECTAMENTE"));
	   }
	    catch (Exception e) {
	        e.printStackTrace(System.err);
	        ExceptionHandler eh = new ExceptionHandler(e, "es");
	        detail.setResponse(eh.manage());
    	}
        // Returns true even after an exception, so errors reach the caller only through the
        // detail's response.
        return true;
	}

	/**
	 * Counts the rows for the current user, route, company and person in one request status whose
	 * fhasta equals ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP.
	 */
	public static final String SQL="select count(*) from tautorizacionrutaibanking z where\n" +
	                               "z.cusuario=:user and\n" +
	                               "z.numeroruta=:nruta and\n" +
	                               "z.cpersona_compania=:company and\n" +
	                               "z.cpersona=:cperson and\n" +
	                               "z.cestatussolicitud=:estatus and z.fhasta=:expDate";
	
	private BigDecimal getNumberOfAuthorizers(String status) throws Exception
	{
		SQLQuery sql=Helper.createSQLQuery(SQL);
		sql.setString("user",systemUser);
		sql.setInteger("nruta",nruta);
		sql.setInteger("company",company);
		sql.setInteger("cperson",cperson);
		sql.setString("estatus",status);
		sql.setTimestamp("expDate",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		
		List<BigDecimal> list= sql.list();
		if (!list.isEmpty())
		{
			return list.iterator().next();
		}
		return null;
	}
	
		
	private void updateAuthorizerStatus(String status) throws Exception
	{   
		// The key includes sAutorizacion, so it selects this authorizer's own row. Hibernate's get
		// returns null for a missing row, which makes the next line throw.
		TibankingrouteauthorizeKey aKey = new TibankingrouteauthorizeKey(
				systemUser,
				nruta,
				company,
				sAutorizacion,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tibankingrouteauthorize authorize=Helper.getSession().get(Tibankingrouteauthorize.class,aKey);
		authorize.setCestatussolicitud(status);
		// Stores the current day as a java.sql.Date.
		authorize.setFautorizacion(new Date(System.currentTimeMillis()));
		
		// Comments are stored only when present and non-empty. Otherwise any detail already saved
		// on the row is left as it is.
		if ((detail.findFieldByNameCreate("COMMENTS").getValue() != null)&&
			(detail.findFieldByNameCreate("COMMENTS").getValue().toString().compareTo("")!=0))			
			authorize.setDetalleautorizacion(detail.findFieldByNameCreate("COMMENTS").getValue().toString());
		
		Helper.saveOrUpdate(authorize);
	}
	
	private void updateRequesterStatus(String status) throws Exception{
		// This key has no authorizer number, so the requester row is one row shared by every
		// authorizer of the route.
		Tibankingaccountinroute route=getRequesterRegister();
		route.setCestatussolicitud(status);
		Helper.saveOrUpdate(route);
	}
	
	private Tibankingaccountinroute getRequesterRegister() throws Exception{
		TibankingaccountinrouteKey key=new TibankingaccountinrouteKey(systemUser,nruta,company,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return Helper.getSession().get(Tibankingaccountinroute.class,key);
	}
	
	private Detail getTransaction() throws Exception 
	{
		Tibankingaccountinroute route=getRequesterRegister();
        // The stored datos CLOB holds the message body without an XML declaration. It is read one
        // character at a time and appended after the ISO-8859-1 declaration.
        String det="<?xml version='1.0' encoding='ISO-8859-1'?>";
        Reader reader=route.getDatos().getCharacterStream();
        int car=0;
        while(car!=-1){
        	car=reader.read();
        	if (car!=-1)
        		det+=(char) car;
        }
        XMLParser xml=new XMLParser(det);
        return new Detail(xml);
	}
	
	private boolean shootTransaction() throws Exception
	{   
		Detail det=getTransaction();
		try
		{
	        // The replayed message gets a fresh id from Uid before it is sent.
	        det.setMessageId(Uid.getString());
	        TorravioSender sender = new TorravioSender(det);
	        det = sender.send();
	        // The send's response always becomes the caller's response. A thrown exception is also
	        // converted into a response, and returning false means no status is updated.
	        detail.setResponse(det.getResponse());
	        
	        if (det.getResponse().getCode().compareTo("0")!=0)
				return false;
			else
				return true;
		}
		catch(Exception e)
		{
			detail.setResponse(new ExceptionHandler(e, "es").manage());
			e.printStackTrace();
			return false;
		}
	}

}
