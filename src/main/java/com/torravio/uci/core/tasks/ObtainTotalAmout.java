/*
 * Checks a company account for a bulk payment batch and totals the batch's client amounts in the
 * company account's currency. If the account's balance covers that total, it rewrites the batch
 * header and saves a new batch whose row carries the processed batch number and the total. process
 * runs the steps in order: it reads F5CUENTA and F5RUBRO from the inherited detail and takes the
 * highest batch number for the database date. It then checks that the account exists, that its
 * status is valid and that the balance covers the total, all before any batch row is saved.
 * totalAmount reads each client message at fixed offsets and converts its amount through a
 * separate exchange-rate request cloned from the detail. Every rejection or exception sets a
 * response on detail and makes process return false.
 */
package com.torravio.uci.core.tasks;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.hb.persistence.lote.Tmessagelote;
import com.torravio.hb.persistence.lote.TmessageloteKey;
import com.torravio.hb.persistence.lote.Tmessagelotedetail;
import com.torravio.hb.persistence.lote.TmessagelotedetailKey;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.core.fit.TorravioSender;
import com.torravio.uci.core.fit.uci.DetailProcess;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Iterator;
import java.util.List;

public class ObtainTotalAmout  extends DetailProcess{
	    /**
	     * Name of the account parameter bound by every query here that filters on the account
	     * code.
	     */
	    private static final String PARAM_CUENTA = "pCuenta";
	    /**
	     * Used twice: as an empty criterion in the exchange-rate request, and as the field read
	     * back from the first response record.
	     */
	    private static final String VALORMONEDA = "VALORMONEDA";
	    
	    /**
	     * Looks up the person-account row for the account with relation 'TIT' and the open-ended
	     * fhasta. crearDetalleTipoCambio uses it only when the client account has no
	     * cpersona_cliente.
	     */
	    private Tpersonaccount getPersona(Taccount cuenta) throws Exception{
	        UtilHB util=new UtilHB(" select p from com.torravio.hb.persistence.acco.person.Tpersonaccount p where p.pk.ccuenta=:pCuenta and crelacionproducto='TIT' and p.pk.fhasta='2999-12-31 00:00:00' ");
	        util.setString(PARAM_CUENTA, cuenta.getPk().getCcuenta());
	        return (Tpersonaccount)util.getObject();
	    }
	    

	@Override
	public boolean process() {
		boolean respuesta=true;
        try{
            Date dLote=new Date(ApplicationDates.getDBDate().getTime());
            // The batch being totalled is the latest one of the current database date, or 0 if
            // that date has none.
            Integer LoteNumber=currentLote(dLote);
            String numeroCuenta=(String)this.detail.findFieldByName("F5CUENTA").getValue();
            String numeroRubro=(String)this.detail.findFieldByName("F5RUBRO").getValue();
            // The existence check runs first so that the status check can tell a missing account
            // apart from an account with an invalid status.
            if (!verificaExisteCuenta(numeroCuenta)){
                detail.setResponse(new GeneralResponse("UCIERR","EL NUMERO DE CUENTA DE LA EMPRESA NO EXISTE EN EL SISTEMA"));
                return false;
            }
           
            if ( !verificaEstadoCuenta(numeroCuenta)){
                detail.setResponse(new GeneralResponse("UCIERR","LA CUENTA DE LA EMPRESA NO PRESENTA UN ESTADO VÁLIDO"));
                return false;
            }   
            
            Taccount objCuentaEmpresa=this.obtieneCuenta(numeroCuenta); 
            
            //obtenemos el monto del lote
            BigDecimal Lmonto=totalAmount(dLote, LoteNumber,objCuentaEmpresa);    
            // With the balance at 1000 and the total at 1000, the check passes, because the
            // comparison accepts equality.
            if ( !verificaSaldoCuenta(numeroCuenta,Lmonto) ){
                detail.setResponse(new GeneralResponse("UCIERR","NO SE TIENE SALDO SUFICIENTE EN LA CUENTA DE LA EMPRESA"));
                return false;
            }
            // The header row is overwritten only after the total is computed. Its new message
            // starts with '*', which the totalAmount query skips.
            recordHeader(dLote,LoteNumber,numeroCuenta,numeroRubro);
            registrarLoteMensaje(LoteNumber,Lmonto);
            respuesta= true;
        }catch(Exception e){
            UCILogger.getInstance().throwing(e);
            ExceptionHandler exception = new ExceptionHandler(e,"es");
            this.detail.setResponse(exception.manage());
            return false;
        }
        return respuesta;
	}
	
	  /**
	   * COALESCE makes a date with no batches give 0 instead of null. nextLote computes the same
	   * maximum plus one.
	   */
	  private Integer currentLote(Date pDLote )throws Exception  {
	        UtilHB util=new UtilHB(" select COALESCE(max(t.pk.numerolote),0) from com.torravio.hb.persistence.lote.Tmessagelote t where t.pk.fechalote=:pfecha ");
	        util.setDate("pfecha", pDLote);
	        return (Integer)util.getObject();
	    }
	
	  @SuppressWarnings("unchecked")
	private BigDecimal totalAmount(Date pDLote,Integer LoteNumber,Taccount cuentaEmpresa)throws Exception{
		   UtilHB util=new UtilHB("select t.mensajeoriginal  from com.torravio.hb.persistence.lote.Tmessagelotedetail t where t.pk.fechalote=:Pfecha and t.pk.numerolote=:Plote  and trim(t.mensajeoriginal)!='' and substr(t.mensajeoriginal, 1,1)!='*' ");
	        util.setDate("Pfecha", pDLote);
	        util.setInteger("Plote", LoteNumber);
	        List<String> lista=util.getResults();
	         Integer montoCliente=0;
	        BigDecimal montoTotal=BigDecimal.ZERO;
	        for (int i=0; i< lista.size();i++)	{
	        	String mensaje=lista.get(i);
	        	// A message shorter than 80 characters, or with non-digit characters in the
	        	// amount, throws here, and process turns that into an error response.
	        	montoCliente=monto(mensaje);
		        String cuentaCliente=cuenta(mensaje);
			    Taccount objCuentaCliente=this.obtieneCuenta(cuentaCliente);
			    // A client account that obtieneCuenta cannot resolve adds nothing to the total.
			    if (objCuentaCliente!=null){
				          BigDecimal montoAbonar=BigDecimal.valueOf(montoCliente);
				          BigDecimal montoMonEmpresa=getMontoMonedaEmpresa(cuentaEmpresa ,objCuentaCliente, montoAbonar );
				          montoTotal=montoTotal.add(montoMonEmpresa);
			    }
	        }
	        
	        // The total is also written into the MONTOTOTAL field of the detail, so the caller
	        // sees it in the reply.
	        detail.findFieldByName("MONTOTOTAL").setValue(montoTotal);
	       return montoTotal;
		   
	   }
	  
	  
  	//Convierte el monto de la moneda de la cuenta del cliente a la moneda de la cuenta de la empresa
	    private BigDecimal getMontoMonedaEmpresa(Taccount cuentaEmpresa,Taccount cuentaCliente,BigDecimal monto   ) throws Exception{
	            // Builds the request, validates it and sends it. The result stays zero whenever a
	            // criterion is empty, the reply has no TCAMBIOMONEDA table or no record, or
	            // VALORMONEDA is missing. Such a client therefore adds 0 to the total.
	            Detail detailMonedaCambio=crearDetalleTipoCambio(cuentaEmpresa ,cuentaCliente,monto );
	            boolean esCorrecto=verificaDetailTipoCambio(detailMonedaCambio);
	            BigDecimal montoCambiado=BigDecimal.ZERO;
	            if (esCorrecto){
	                TorravioSender sender=new  TorravioSender(detailMonedaCambio);
	                detailMonedaCambio= sender.send(); 
	                // Only the first record of the reply table is read. The converted amount is
	                // taken as the VALORMONEDA text parsed into a BigDecimal.
	                Table tipoCambio=detailMonedaCambio.findTableByName("TCAMBIOMONEDA");
	                if (tipoCambio!=null){
	                    Iterator<Record> iterator=tipoCambio.getRecords().iterator();
	                    Record r=null;
	                    if (iterator.hasNext()){
	                        r=iterator.next();
	                        String valorMoneda=null;
	                        if (r.findFieldByName(VALORMONEDA)!=null && r.findFieldByName(VALORMONEDA).getValue()!=null){
	                            valorMoneda=r.findFieldByName(VALORMONEDA).getValue().toString();
	                            montoCambiado= new BigDecimal(valorMoneda);
	                        }
	                    }
	                }
	            }
	            return montoCambiado;
	    }
	    
	    private Detail crearDetalleTipoCambio(Taccount cuentaEmpresa , Taccount cuentaCliente ,BigDecimal monto) throws Exception{
	        // The clone keeps channel, company and user from the incoming detail. Its tables are
	        // removed so that only the exchange-rate table is sent.
	        Detail detailMonedaCambio=this.detail.cloneMe();
	        detailMonedaCambio.removeTables();
	        detailMonedaCambio.setSubsystem("01");
	        detailMonedaCambio.setTransaction("9032");
	        detailMonedaCambio.setVersion("01");
	        detailMonedaCambio.setType("CON");
	        // A fresh message id is generated for the clone's channel, so the clone is not sent
	        // under the incoming message's id.
	        detailMonedaCambio.setMessageId(MessageIdGenerator.getInstance().generateId(detailMonedaCambio.getChannel()));
	        Table tipoCambio=new Table("TCAMBIOMONEDA","tcambiomoneda1");
	        Criterion pCriterion=new Criterion("CSUBSISTEMA", "03");
	        tipoCambio.addCriterion(pCriterion);
	        pCriterion=new Criterion("CTRANSACCION", "6400");
	        tipoCambio.addCriterion(pCriterion);
	        pCriterion=new Criterion("VERSIONTRANSACCION", "01");
	        tipoCambio.addCriterion(pCriterion);
	        // The origin currency is the client account's and the destination is the company
	        // account's. The result is therefore expressed in the company currency.
	        pCriterion=new Criterion("CMONEDAORIGEN", cuentaCliente.getCmoneda());
	        tipoCambio.addCriterion(pCriterion);
	        pCriterion=new Criterion("CMONEDADESTINO", cuentaEmpresa.getCmoneda());
	        tipoCambio.addCriterion(pCriterion);
	        
	        // A null amount becomes an empty MONTO, which verificaDetailTipoCambio then rejects.
	        if (monto!=null){
	            pCriterion=new Criterion("MONTO", monto.toString());
	        }else{
	            pCriterion=new Criterion("MONTO", "");
	        }
	        tipoCambio.addCriterion(pCriterion);
	        pCriterion=new Criterion("CTIPOCAMBIO", "O");
	        tipoCambio.addCriterion(pCriterion);
	        String cpersona="CPERSONA";
	        // CPERSONA comes from the client account if it has one, otherwise from the 'TIT'
	        // person-account row. If neither gives a value it is left empty, which blocks the
	        // request.
	        if (cuentaCliente.getCpersona_cliente()==null){
	            Tpersonaccount personaCuenta=getPersona(cuentaCliente);
	            if (personaCuenta!=null && personaCuenta.getPk().getCpersona()!=null){
	                pCriterion=new Criterion(cpersona,personaCuenta.getPk().getCpersona().toString());
	            }else{
	                pCriterion=new Criterion(cpersona, "");
	            }
	        }else{
	                pCriterion=new Criterion(cpersona,cuentaCliente.getCpersona_cliente().toString());
	        }
	        tipoCambio.addCriterion(pCriterion);
	        pCriterion=new Criterion(VALORMONEDA, "");
	        tipoCambio.addCriterion(pCriterion);
	        pCriterion=new Criterion("ORIGENDESTINO","O");
	        tipoCambio.addCriterion(pCriterion);
	        detailMonedaCambio.addTable(tipoCambio);
	        return detailMonedaCambio;
	    }
	    
	    /**
	     * A criterion fails when it is absent, has a null value or has a value whose text is
	     * empty.
	     */
	    private boolean  verificaCriterio(Criterion pCriterion){
	        boolean resp=true;
	        if (pCriterion==null || pCriterion.getValue()==null || pCriterion.getValue().toString().compareTo("")==0 ){
	            resp=false;
	        }
	        return resp;
	        
	    }
	    
	    /**
	     * Only CMONEDAORIGEN, CMONEDADESTINO, MONTO and CPERSONA are required. VALORMONEDA is
	     * meant to be empty in the request.
	     */
	    private boolean  verificaDetailTipoCambio(Detail detailTipoCambio){
	        boolean resp=true;
	        Table tipoCambio= detailTipoCambio.findTableByName("TCAMBIOMONEDA");
	        if (tipoCambio==null){
	            resp=false;
	        }else{
	            Criterion pCriterion=tipoCambio.findCriterionByName("CMONEDAORIGEN");
	            resp=resp && verificaCriterio(pCriterion);
	            pCriterion=tipoCambio.findCriterionByName("CMONEDADESTINO");
	            resp=resp && verificaCriterio(pCriterion);    
	            pCriterion=tipoCambio.findCriterionByName("MONTO");
	            resp=resp && verificaCriterio(pCriterion);
	            pCriterion=tipoCambio.findCriterionByName("CPERSONA");
	            resp=resp && verificaCriterio(pCriterion);        
	        }
	        return resp;
	    }
	  
	  @SuppressWarnings("unchecked")
		private void recordHeader(Date fecha,Integer numeroLote,String numeroCuenta,String numeroRubro) throws Exception{
	        // The header is the detail row with sequence 1 of the given batch.
	        Integer secuenciaCabecera=1;
		        UtilHB util=new UtilHB("select t  from com.torravio.hb.persistence.lote.Tmessagelotedetail t where t.pk.fechalote=:Pfecha and t.pk.numerolote=:Plote and t.pk.stransaccion=:Ptransaccion  ");
		        util.setDate("Pfecha", fecha);
		        util.setInteger("Plote", numeroLote);
		        util.setInteger("Ptransaccion",secuenciaCabecera);
		        Tmessagelotedetail encabezado=(Tmessagelotedetail)util.getObject();
		        String numeroCuentaFormato=numeroCuenta;
		        // Pads the account with leading zeros to 12 characters, so "12345" becomes
		        // "000000012345". Longer values stay as they are.
		        while (numeroCuentaFormato.length()<12){ numeroCuentaFormato="0"+numeroCuentaFormato; }
		        // The header text is a '*' prefix and label, then the padded account, then 21 zero
		        // characters (7 followed by 14), then the rubro.
		        encabezado.setMensajeoriginal("*          cabecera pagos masivos                            " + numeroCuentaFormato  +"0000000"+"00000000000000"+ numeroRubro  );
		        Helper.update(encabezado);
		}
	  

	  /**
	   * The account counts as existing when at least one row has fhasta equal to
	   * ApplicationDates.DEFAULT_EXPIRY_DATE.
	   */
	  private boolean verificaExisteCuenta(String pCuenta) throws Exception{
	        boolean respuesta=false;
	        UtilHB util=new UtilHB("select count(*)  from com.torravio.hb.persistence.acco.Taccount o where o.pk.fhasta=:pfechafin and o.pk.ccuenta=:pCuenta ");
	        util.setDate("pfechafin", ApplicationDates.DEFAULT_EXPIRY_DATE);
	        util.setString(PARAM_CUENTA, pCuenta);
	        Long cantidad=(Long)util.getObject();
	        if (cantidad.intValue()>0){
	            respuesta= true;        
	        }
	        return respuesta;
	  } 
	  
	  /**
	   * Same count as verificaExisteCuenta, further limited to the status, subsystem and
	   * operating-condition codes in the query.
	   */
	  private boolean verificaEstadoCuenta(String pCuenta) throws Exception{
	        boolean resp=false;
	        UtilHB util=new UtilHB("select count(*)  from com.torravio.hb.persistence.acco.Taccount o where o.pk.fhasta=:pfechafin and o.pk.ccuenta=:pCuenta and o.cestatuscuenta='002' and o.csubsistema='04' and o.ccondicionoperativa='NOR' ");
	        util.setDate("pfechafin", ApplicationDates.DEFAULT_EXPIRY_DATE);
	        util.setString(PARAM_CUENTA, pCuenta);
	        Long cantidad=(Long)util.getObject();
	        if (cantidad.intValue()>0){
	            resp= true;        
	        }
	        return resp;
	   }
	  
	  /**
	   * Only rows with cpersona_compania '2' and the open-ended fhasta literal match. This lookup
	   * serves both the company account and each client account.
	   */
	  private Taccount obtieneCuenta(String pCuenta) throws Exception {
	        UtilHB util=new UtilHB("SELECT t FROM com.torravio.hb.persistence.acco.Taccount t  WHERE t.pk.ccuenta=:pCuenta and t.pk.cpersona_compania='2' and t.pk.fhasta='2999-12-31 00:00:00'  ");
	        util.setString(PARAM_CUENTA, pCuenta);
	        return (Taccount)util.getObject();                                                    
	    }
	  
	  /**
	   * Adds up saldomonedacuenta over the account's DEPVEF balance rows, counting null balances
	   * as 0. A null sum, meaning no rows, fails the check.
	   */
	  private boolean verificaSaldoCuenta(String pCuenta, BigDecimal monto) throws Exception{
	        boolean resp=false;
	        UtilHB util=new UtilHB("select sum( COALESCE( o.saldomonedacuenta,0)  )  from com.torravio.hb.persistence.fin.Tbalance o where o.pk.fhasta=:pfechafin and o.pk.ccuenta=:pCuenta and o.pk.categoria='DEPVEF' ");
	        util.setDate("pfechafin", ApplicationDates.DEFAULT_EXPIRY_DATE);
	        util.setString(PARAM_CUENTA, pCuenta);
	        BigDecimal cantidad=(BigDecimal)util.getObject();
	        if ( cantidad!=null && monto.doubleValue()<=cantidad.doubleValue()  ){
	            resp= true;        
	        }
	        return resp;
	  }
	  
	  /**
	   * Saves a new batch under the next free number for the current database date. Type and
	   * routing fields come from getValue, and company, branch, office and user come from the
	   * detail. Its sequence-1 detail row records which batch was totalled and the amount.
	   */
	  private void   registrarLoteMensaje(Integer numeroLoteRegistrado,BigDecimal monto) throws Exception{
	        Detail pDetail=this.detail;
	        String sub=getValue("SUB");
	        String tran=getValue("TRAN");
	        String ver=getValue("VER");
	        String structure=getValue("EST");
	        String tip=getValue("TIPOLOTE");
	        // The database date is read again here and is not reused from process.
	        Date dLote=new Date(ApplicationDates.getDBDate().getTime());
	        TmessageloteKey loteKey=new TmessageloteKey(dLote,nextLote(dLote));
	        Tmessagelote lote=new Tmessagelote(loteKey,pDetail.getCompany(),sub,tran,ver,pDetail.getCompany(),pDetail.getOriginBranch(),pDetail.getOriginOffice(),structure);
	        lote.setCusuario_proceso(pDetail.getUser());
	        lote.setCtipolote(tip);
	        Helper.save(lote);
	        Integer secuenciaCabecera=1;
	        TmessagelotedetailKey key=new TmessagelotedetailKey(loteKey.getNumerolote(),loteKey.getFechalote(),secuenciaCabecera);
	        Tmessagelotedetail det=new Tmessagelotedetail(key);
	        String numLoteReg=numeroLoteRegistrado.toString();
	        // The batch number is padded to 14 digits, so 7 becomes "00000000000007". The amount
	        // is padded the same way, so 1500.00 becomes "00000001500.00".
	        while (numLoteReg.length()<14) {numLoteReg="0"+numLoteReg;}
	        String smonto=monto.toString();
	        while (smonto.length()<14) {smonto="0"+smonto;}
	        // dLote.toString() gives the date as yyyy-mm-dd, followed directly by the padded batch
	        // number and amount with no separators.
	        det.setMensajeoriginal("  fila para ejecucion pagos masivos                 "+ dLote.toString() + numLoteReg + smonto);
	        Helper.save(det);
	}

  /**
   * Returns 1 for a date with no batches, otherwise the highest number plus one.
   */
  public Integer nextLote(Date pDLote) throws Exception {
        UtilHB util=new UtilHB("select COALESCE(max(t.pk.numerolote),0)+1 from com.torravio.hb.persistence.lote.Tmessagelote t where t.pk.fechalote=:fecha");
         util.setDate("fecha", pDLote);
        return (Integer)util.getObject(); 
    }
	   
	  private String cuenta(String mensaje){
			String resp="";
			if (mensaje!=null){
				// Takes characters 61 to 72, the 12-character account field of the message.
				resp = mensaje.substring(61, 61+12);
			}
			return resp;
	  }
	  
	  private Integer monto(String mensaje){
			String resp="0";
			if (mensaje!=null){
				// Takes the 7 characters right after the account, positions 73 to 79, as a
				// whole-number amount.
				resp = mensaje.substring(61+12, 61+12+7);
			}
			return Integer.valueOf(resp);
	  }	  
	
}
