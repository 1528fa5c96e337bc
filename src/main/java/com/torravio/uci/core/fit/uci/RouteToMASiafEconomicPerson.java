package com.torravio.uci.core.fit.uci;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSessionAuxiliar;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.uci.client.UCILogger;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.type.StandardBasicTypes;

/**
 * Transacci\u00F3n de ruteo de los datos econ\u00F3micos de la persona hacia SIAF
 */
public class RouteToMASiafEconomicPerson extends DetailProcess {

	public static final   UCILogger LOGGER                          = UCILogger.getInstance();

	private static final  String    TIPDOC                          = "tipdoc";
	private static final  String    DOCUME                          = "docume";
	private static final  String    CPERSONA                        = "cpersona";
	private               Collection<String>    colum             = new LinkedList<String>(); 
	private               Map<String,Object>   values             = new HashMap<String, Object>();
	
    private final String SQLQUERY_TNATURALINGRESOSEGRESOS = "SELECT coalesce(a.activo, 0) activo, coalesce(p.pasivo, 0) pasivo, " +
    		   "coalesce(i.ingreso, 0) ingreso, coalesce(e.egreso, 0) egreso " +
    		   "FROM " +
    		   "(select sum(MONTOMENSUAL) activo from TNATURALINGRESOSEGRESOS " +
    		   "WHERE INGRESOEGRESO = 'A' and CPERSONA =:cpersona and fhasta = fncfhasta)  a, " +
    		   "(select sum(MONTOMENSUAL) pasivo from TNATURALINGRESOSEGRESOS " +
    		   "WHERE INGRESOEGRESO='P' and CPERSONA =:cpersona and fhasta=fncfhasta)  p, " +
    		   "(select sum(MONTOMENSUAL) ingreso from TNATURALINGRESOSEGRESOS " +
    		   "WHERE INGRESOEGRESO='I' and CPERSONA =:cpersona and fhasta=fncfhasta)  i, " +
    		   "(select sum(MONTOMENSUAL) egreso from TNATURALINGRESOSEGRESOS " +
    		   "WHERE INGRESOEGRESO='E' and CPERSONA =:cpersona and fhasta=fncfhasta)  e";

    private final  String HQL_TNATURALTRABAJO             = "SELECT max(t.fingresotrabajo) FROM com.torravio.hb.persistence.person.natural.Tworknatural t " +
    																		"WHERE t.pk.cpersona =:cpersona AND fhasta = fncfhasta";
    
    private final  String SQLQUERY_TNATURALTRABAJO        = "SELECT descripcion FROM TOCUPACIONES where " +
    																		"COCUPACION = (select t1.cocupacion from TNATURALTRABAJO t1 where " +
    																		              "fhasta = fncfhasta and fingresotrabajo = (select max(fingresotrabajo) " +
    																		              "from TNATURALTRABAJO t2 where t1.cpersona = t2.cpersona and t2.fhasta = fncfhasta) and t1.cpersona = :cpersona)";
    
    private final  String SQLQUERY_TNATURALTRABAJO2       = "SELECT descripcion FROM TOCUPACIONES WHERE " +
    																		"COCUPACION = (select max(t1.cocupacion) from TNATURALTRABAJO t1 where " +
    																		              "fhasta = fncfhasta and t1.cpersona = :cpersona)"; 
    
	private final  String SQLQUERY_TJURIDICOBALANCEGENERAL= "select coalesce(sum(t1.CAJABANCOS), 0) + coalesce(sum(t1.inversionestemporales), 0) + coalesce(sum(t1.carteraporvencer), 0) " +
			                                                           "+ coalesce(sum(t1.carteravencida), 0) + coalesce(sum(t1.materiaprima), 0) + coalesce(sum(t1.productosproceso), 0) " +
			                                                           "+ coalesce(sum(t1.productosterminados), 0) + coalesce(sum(t1.productosmercado), 0) + coalesce(sum(t1.cobraraccionistas), 0) " +
			                                                           "+ coalesce(sum(t1.gastosanticipados), 0) + coalesce(sum(t1.otrascuentasporcobrar), 0) + coalesce(sum(t1.terrenos), 0) " + 
			                                                           "+ coalesce(sum(t1.instalaciones), 0) + coalesce(sum(t1.construcciones), 0) + coalesce(sum(t1.maquinaria), 0) " +
			                                                           "+ coalesce(sum(t1.otrosactivosfijos), 0) + coalesce(sum(t1.documentoslargoplazo), 0) + coalesce(sum(t1.inversioneslargoplazo), 0) " +
			                                                           "+ coalesce(sum(t1.cobrarlargoplazo), 0) + coalesce(sum(t1.otrosactivos), 0) + coalesce(sum(t1.diferidoeintangibles), 0) "+ 
			                                                           "- coalesce(sum(t1.reservaincobrables), 0) - coalesce(sum(t1.provisioninventario), 0) - coalesce(sum(t1.depreciacionacumulada), 0) activo, " +
			                                                           "+ coalesce(sum(t1.deudabancaria), 0) + coalesce(sum(t1.proveedores), 0) + coalesce(sum(t1.anticipoclientes), 0) " +
			                                                           "+ coalesce(sum(t1.gastosporpagar), 0) + coalesce(sum(t1.impuestopor_pagar), 0) + coalesce(sum(t1.prestamosaccionistas), 0) " +
			                                                           "+ coalesce(sum(t1.otrascuentasporpagar), 0) + coalesce(sum(t1.prestamoslargoplazo), 0) " +
			                                                           "+ coalesce(sum(t1.deudabancarialargoplazo), 0) + coalesce(sum(t1.cuentasporpagaraccionistas), 0) " +
			                                                           "+ coalesce(sum(t1.cuentasporpagarlargoplazo), 0) + coalesce(sum(t1.pasivodiferido), 0) " +
			                                                           "+ coalesce(sum(t1.provisionjubilacion), 0) pasivo, " +
			                                                           "+ coalesce(sum(t1.capitalsocial), 0) + coalesce(sum(t1.aportecapitalizaciones), 0) + coalesce(sum(t1.reservas), 0) " +
			                                                           "+ coalesce(sum(t1.reservascapital), 0) + coalesce(sum(t1.reexpresionmonetaria), 0) + coalesce(sum(t1.utilidadacumulada), 0) + coalesce(sum(t1.utilidadejercicio), 0) patrimonio, " +
			                                                           " round((coalesce(sum(t1.ventasnetas), 0) + coalesce(sum(t1.otrosingresos), 0))/12, 2) ingresoneto " +
			                                                           "from TJURIDICOBALANCEGENERAL t1 where t1.CPERSONA = :cpersona " +
			                                                           "and fhasta=fncfhasta and fbalancegeneral = (select add_months (max(fbalancegeneral), -12) " +
			                                                           "from TJURIDICOBALANCEGENERAL t2 where t2.cpersona=t1.cpersona and t2.fhasta=fncfhasta)";

	private String        sqlInsert               = "";
	private String        sqlUpdate               = "";

	private SQLQuery     sql               = null;


	@Override
	public boolean process() {
		try {
			sendTransaction();
			return true;
		} catch (Exception e) {
			ExceptionHandler eh  = new ExceptionHandler(e, "es");  
			detail.setResponse(eh.manage());
			return false;
		}
	}
	
	private void activPasivPatriJuridica(){
					if (values.get(CPERSONA) != null) {						
						Integer cpersona = Integer.valueOf(values.get(CPERSONA).toString());					
						
						Session      session   = Helper.getSession();
						SQLQuery sqlQuery      = session.createSQLQuery(this.SQLQUERY_TJURIDICOBALANCEGENERAL);
						sqlQuery.setInteger("cpersona", cpersona);
						 
						sqlQuery.addScalar("activo",     StandardBasicTypes.BIG_DECIMAL).
						         addScalar("pasivo",     StandardBasicTypes.BIG_DECIMAL).
						         addScalar("ingresoneto",StandardBasicTypes.BIG_DECIMAL).
						         addScalar("patrimonio", StandardBasicTypes.BIG_DECIMAL);
						
						ScrollableResults obtainActPasIngEgr = sqlQuery.scroll(ScrollMode.FORWARD_ONLY);
					    obtainActPasIngEgr.next();
					    BigDecimal tactiv = BigDecimal.ZERO;
					    BigDecimal tpasiv = BigDecimal.ZERO;
					    BigDecimal ingnet = BigDecimal.ZERO;
					    BigDecimal tpatri = BigDecimal.ZERO;
					   
					    tactiv = obtainActPasIngEgr.getBigDecimal(0);
					    tpasiv = obtainActPasIngEgr.getBigDecimal(1);
					    ingnet = obtainActPasIngEgr.getBigDecimal(2);
					    tpatri = obtainActPasIngEgr.getBigDecimal(3);
					    addColumValues("ingnet",ingnet); 
					    addColumValues("tactiv",tactiv); 
					    addColumValues("tpasiv",tpasiv); 
					    addColumValues("tpatri",tpatri); 						
					}
   }

	/**metodo adicional para llenar los trabajos de persona naturales
	 * 
	 *  **/
	private void fixJobsPerson2(){
	  try{	
		if (values.get(CPERSONA) != null) {
		       LOGGER.info("Ingreso a preguntar por los trabajos de la persoan");
			   SQLQuery        sqlQueryAux = null;
			   Session session = Helper.getSession();
		       sqlQueryAux = session.createSQLQuery(this.SQLQUERY_TNATURALTRABAJO2);
			   Integer cpersona = Integer.valueOf(values.get(CPERSONA).toString());
			   sqlQueryAux.setInteger("cpersona", cpersona);
			   sqlQueryAux.addScalar("descripcion",StandardBasicTypes.STRING);
			
			   ScrollableResults resultFixJobs = sqlQueryAux.scroll();
			   resultFixJobs.next();
			   String oficio = "";
			   if(resultFixJobs.get(0)!=null)
			        oficio = completeLength(resultFixJobs.getString(0),20);
			
			  LOGGER.info("<><><><><>La descripcion del oficio es "+oficio);
			  LOGGER.info("<><><><><>El tamanio del oficion es "+oficio.length());
			  
			  if(values.get(DOCUME)!=null){ 	
				String sqlString = "update ADSFD02AZU.SCLIF01 set oficio = :oficio where tipdoc=:tipdoc and docume=:docume ";
				SQLQuery sqlQuery  = null;
				
				sqlQuery = Helper.getAuxiliarSession().createSQLQuery(sqlString);
				sqlQuery.setBigDecimal("docume",(BigDecimal) BeanManager.convertObject(values.get(DOCUME),BigDecimal.class));
				sqlQuery.setCharacter("tipdoc", values.get(TIPDOC).toString().charAt(0));
				LOGGER.info("La Ocupacion es  "+oficio);
				LOGGER.info("<><><><><>El tamanio de oficio "+oficio.length());
				sqlQuery.setString("oficio",oficio); 
				int records = sqlQuery.executeUpdate();
				LOGGER.info("Num reg Actua o Modif"+records); 
			  }
		    }	
	      }catch(Exception e){
	       LOGGER.debug(e.toString());
	      }
	 }
		
	
	/**metodo adicional para llenar los trabajos de persona naturales
	 * 
	 *  **/
	private boolean fixJobsPerson1(){
		try{
			if (values.get(CPERSONA) == null) 
				return false;
			  SQLQuery        sqlQueryAux = null;
			  Session session = Helper.getSession();
		      sqlQueryAux = session.createSQLQuery(this.SQLQUERY_TNATURALTRABAJO);
		 	  Integer cpersona = Integer.valueOf(values.get(CPERSONA).toString());
		      sqlQueryAux.setInteger("cpersona", cpersona);
		      sqlQueryAux.addScalar("descripcion",StandardBasicTypes.STRING);
			 
			  ScrollableResults resultFixJobs = sqlQueryAux.scroll();
			  resultFixJobs.next();
			  String oficio = completeLength(resultFixJobs.getString(0),20);
			  
			  LOGGER.info("<><><><><>La descripcion del oficio es "+oficio);
			  LOGGER.info("<><><><><>tamanio oficio "+oficio.length());
			 			  
			if (values.get(DOCUME) == null) 
				return false;
			
			String sqlString = "update ADSFD02AZU.SCLIF01 set oficio = :oficio where tipdoc=:tipdoc and docume=:docume ";
		    SQLQuery sqlQuery  = null;
			
		    sqlQuery = Helper.getAuxiliarSession().createSQLQuery(sqlString);
			sqlQuery.setBigDecimal("docume",(BigDecimal) BeanManager.convertObject(values.get(DOCUME),BigDecimal.class));
			sqlQuery.setCharacter("tipdoc", values.get(TIPDOC).toString().charAt(0));
			LOGGER.info("La Ocupacion es  "+oficio);
			LOGGER.info("<><><><><>tamanio oficio "+oficio.length());
			sqlQuery.setString("oficio",oficio); 
			int records = sqlQuery.executeUpdate();
			LOGGER.info("Num reg Actua o Modif"+records); 
			return true;		
		}catch(Exception e){
		LOGGER.debug(e.toString());	
		}	
		return false;
	}
		
	private void fixRelLabor(Field pfield){
	    if(pfield.getName().toUpperCase().compareTo("NEGOCIOPROPIO")==0){
		  String valor =  (pfield.getStringValue().replaceAll("0", "D")).replaceAll("1","P");
		  addColumValues("rlabor", valor);
		}
	}
	
	private void fixTipoIdentificacion(Field pfield){
	    if (values.get(TIPDOC) == null && pfield.getName().toUpperCase().compareTo("CTIPOIDENTIFICACION") == 0) {
		    String ctipoid = pfield.getStringValue();
			Character tipdoc = obtainIdtype(ctipoid).charAt(0);
			addColumValues(TIPDOC, tipdoc);
		}

	}
	
	private String completeLength(String pCampo,Integer pLargo){
	  StringBuffer cadena = new StringBuffer(pCampo);
	  cadena.setLength(pLargo);
	  return cadena.toString().replace('\u0000', ' ');
	}
	
	private void fixActividadEcomica(Field pfield){
		if (pfield.getName().toUpperCase().compareTo("CODIGOACTIVIDAD") == 0) {
			   String activEco =   pfield.getStringValue();
			   activEco = this.completeLength(activEco, 10);
			   addColumValues("actiec", activEco);
		 }
	}
	
	private void fixIdentificacion(Field pfield){
		if (values.get(DOCUME) == null && pfield.getName().toUpperCase().compareTo("IDENTIFICACION") == 0) {
			
			String identificacion = pfield.getStringValue();
			identificacion        = identificacion.replaceAll("[a-zA-Z]", "9");
			
			BigDecimal value           = (BigDecimal) BeanManager.convertObject(identificacion, BigDecimal.class);
			addColumValues(DOCUME, value);
		}
	}
	
	/**metodo que recorre tabla**/
	private void byEachTable(Table tabla) throws Exception {
		LOGGER.info("Ingresando a recorrer la tabla  con numRecords "+ tabla.getRecordCount());

		for (Field field : tabla.findRecordByNumber(0).getFields()) {
			LOGGER.info("Evaluando el campo"+field.getName());

			if(field.getName().compareTo("IMAGEN") != 0){
				if (field.getStringValue() != null) {
					fixRelLabor(field);
					fixTipoIdentificacion(field);
					fixIdentificacion(field);		
					fixActividadEcomica(field);
				} 
			}
		}
		LOGGER.info("Termino recorrer tabla");
    }	
		
	/**Metodo para obtner columnas**/
	private String getColums() {
		return  StringUtils.join(colum, ",");
	}

	/**Metodo para obtner DE values**/	
	private String getValues() {
		return ":" + StringUtils.join(colum, ",:");
	}
	
	/**Metodo para obtener las asignaciones del set**/
	private String getColumsSet() {
		Collection<String> partes = new LinkedList<String>();
		for (String columns : colum) {
			partes.add(columns + "=:" + columns);
		}
		return StringUtils.join(partes, ",");
	}
	
	/**Metodo para obtner los where**/
	private String getWhere() {
		 return "docume=:docume and tipdoc=:tipdoc";
	}
	
	/**Metodo para crear el update**/
	private void buildSqlUpdate() throws Exception{
		String sqlUpda = "update ADSFD02AZU.SCLIF38 set {0} where {1}";
		sqlUpdate = MessageFormat.format(sqlUpda,getColumsSet(),getWhere());
	}
	
	/**Metodo para enviar los parametros**/
	private void setParameters() {
		for (String columns : colum) {
			sql.setParameter(columns, values.get(columns));
		}
	}
	
	/**Metodo para crear el insert**/
	private void buildSqlInsert() throws Exception {
		String sqlInsrt = "insert into ADSFD02AZU.SCLIF38 ({0}) values({1})";
		sqlInsert = MessageFormat.format(sqlInsrt,getColums(),getValues());
	}

	private void checkAction() throws Exception{	
		boolean isInsert = verifySiafUpdateOrInsert();
		if(isInsert){
			buildSqlInsert();
			sql = Helper.getAuxiliarSession().createSQLQuery(sqlInsert);
		}else{
			buildSqlUpdate();
			sql = Helper.getAuxiliarSession().createSQLQuery(sqlUpdate);
		}
		setParameters();
		
		int num = sql.executeUpdate();
	    LOGGER.info("Numero registro Actualizados o Insertados: "+num);   
	
	}
	
	private void verifyTransaction() throws Exception{
		   String transaction = detail.getTransaction();
		   if(transaction.compareTo("3203")==0){
		       checkDateLastJob();
			   boolean flagInsert = fixJobsPerson1();
			   if(!flagInsert)
			       fixJobsPerson2();		   
		   }else if(transaction.compareTo("3313")==0){
			   activPasivPatriJuridica();
		   }else{
		       activPasivPatri();
		   }	    			
	}
	
	private void executeSqlByEachDetail() throws Exception{
	    LOGGER.info("Entro a Ejectar Transaccion");	
	    
		for (Table tabla : detail.getTables()) {
		    checkCpersona(tabla);
			byEachTable(tabla);
		}
		
		verifyTransaction(); 
		
		if (colum.size() > 0){
			    checkAction();
		}
	}
	
	/** Metodo para iniciar una transaccion**/
	private void sendTransaction() throws Exception {

		try {
			Helper.setAuxiliarSession(HbSessionAuxiliar.getInstance().getSession());
			Helper.getAuxiliarSession().beginTransaction();
			executeSqlByEachDetail();
			Helper.getAuxiliarSession().getTransaction().commit();
			LOGGER.debug("COMMIT EN RouteToMASiafEconomicPerson.sendTransaction");
		}catch(Exception e){
			ExceptionHandler eh  = new ExceptionHandler(e, "es");   
			detail.setResponse(eh.manage());
	        LOGGER.debug(e.toString());	
			Helper.getAuxiliarSession().getTransaction().rollback();
			throw e;
		} finally{			
			try {
				Helper.getAuxiliarSession().close();
			} catch (Exception e) {
				LOGGER.debug(e.toString());	
			}
		}
	}
	
	private String obtainIdtype(String ctipoid){
		String tipdoc = "";
		tipdoc = ctipoid.replaceAll("^CED$|^RUC$", "N");
		tipdoc = tipdoc.replaceAll("^EXT$", "E");
		tipdoc = tipdoc.replaceAll("\\w\\w+", "G");
		return tipdoc;
	}

	/** agrega las columnas y valores de tipdoc y docume**/
	private void obtainTipDoc() throws Exception {
		  
		Integer cpersona = Integer.valueOf(values.get(CPERSONA).toString());
		TpersonKey keyPerson = new TpersonKey(cpersona,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		
		Tperson tperson = (Tperson) Helper.getBean(Tperson.class,keyPerson);
		
		String identificacion = tperson.getIdentificacion().replaceAll("[a-zA-Z]", "9");
	    BigDecimal docume =(BigDecimal) BeanManager.convertObject(identificacion, BigDecimal.class);
		
		String tipdoc = obtainIdtype(tperson.getCtipoidentificacion());
		
		colum.add(DOCUME);
		colum.add(TIPDOC);
		values.put(DOCUME, docume);
		values.put(TIPDOC, tipdoc);	
	}
	
	private void activPasivPatri(){
	    if (values.get(CPERSONA) != null) {
		  Integer cpersona = Integer.valueOf(values.get(CPERSONA).toString());
		  Session      session   = Helper.getSession();
		  SQLQuery sqlQuery      = session.createSQLQuery(this.SQLQUERY_TNATURALINGRESOSEGRESOS);
		  sqlQuery.setInteger("cpersona", cpersona);
		 
		  sqlQuery.addScalar("activo",StandardBasicTypes.BIG_DECIMAL).
		  addScalar("pasivo", StandardBasicTypes.BIG_DECIMAL).
		  addScalar("ingreso",StandardBasicTypes.BIG_DECIMAL).
		  addScalar("egreso", StandardBasicTypes.BIG_DECIMAL);
		  ScrollableResults obtainActPasIngEgr = sqlQuery.scroll(ScrollMode.FORWARD_ONLY);
	      obtainActPasIngEgr.next();
	      BigDecimal tactiv = BigDecimal.ZERO;
	      BigDecimal tpasiv = BigDecimal.ZERO;
	      BigDecimal ingnet = BigDecimal.ZERO;
	      BigDecimal tpatri = BigDecimal.ZERO;
	      
	      tactiv = obtainActPasIngEgr.getBigDecimal(0);
	      tpasiv = obtainActPasIngEgr.getBigDecimal(1);
	      ingnet = (obtainActPasIngEgr.getBigDecimal(2).subtract(obtainActPasIngEgr.getBigDecimal(3)));
	      tpatri = tactiv.subtract(tpasiv);
	      addColumValues("ingnet",ingnet); 
	      addColumValues("tactiv",tactiv); 
		  addColumValues("tpasiv",tpasiv); 
		  addColumValues("tpatri",tpatri); 
	    }	    
	}
	
	private void checkDateLastJob() throws Exception {
		if (values.get(CPERSONA) != null) {
			UtilHB utilhb = new UtilHB();
			utilhb.setSentence(HQL_TNATURALTRABAJO);
			utilhb.setInteger(CPERSONA,(Integer) BeanManager.convertObject(values.get(CPERSONA),Integer.class));
			Object lastJobDate        = utilhb.getObject();
			if(lastJobDate!=null){
			   String dateFultra  = ((Date)BeanManager.convertObject(lastJobDate,Date.class)).toString();
			   String[] fi = dateFultra.split("-");
			   String fultraAux    = fi[0]+fi[1];
			   Integer fultra      = Integer.valueOf(fultraAux);
			   addColumValues("fultra",fultra);
			}	
		}
	}
	
	private void addColumValues(String colum, Object value) {
		if (value != null) {
			this.colum.add(colum);
			values.put(colum, value);
		}
	}
	
	private boolean verifySiafUpdateOrInsert() throws Exception {
		
		boolean isInsert = false;
		if (values.get(DOCUME) == null || values.get(TIPDOC) == null) {
			 return false; 
		}

        String sqlString = "select count(docume) documento from ADSFD02AZU.SCLIF38 where tipdoc =:tipdoc and docume= :docume";
        SQLQuery sqlQuery  = Helper.getAuxiliarSession().createSQLQuery(sqlString);
        sqlQuery.setBigDecimal("docume",(BigDecimal) BeanManager.convertObject(values.get(DOCUME),BigDecimal.class));
        sqlQuery.setCharacter("tipdoc", values.get(TIPDOC).toString().charAt(0));
        sqlQuery.addScalar("documento",StandardBasicTypes.BIG_DECIMAL);

        ScrollableResults existRecord = sqlQuery.scroll(ScrollMode.FORWARD_ONLY);
        existRecord.next();

        BigDecimal numRegistros = existRecord.getBigDecimal(0);
        LOGGER.info("Numeros de registros En la Consulta"+numRegistros);

        if (numRegistros.compareTo(BigDecimal.ZERO) == 0) {
		   isInsert = true;
	    }
        return isInsert;
	}

	private void checkCpersona(Table tabla) throws Exception {
		 LOGGER.info("Ingreso a checkCpersona");
         if(values.get(CPERSONA) == null ){
       	  LOGGER.info("cpersona == null Ingreso a encontrar cpersona");
       	  String cpersona = tabla.findCriterionByName("cpersona") != null ?(String) tabla.findCriterionByName("cpersona").getValue() : null;
       	  cpersona = tabla.findCriterionByName("CPERSONA") != null && cpersona == null ? (String) tabla.findCriterionByName("CPERSONA").getValue(): cpersona;
          
       	  if (cpersona != null) {
       		   LOGGER.info("cpersona fue encontrada se inserto cpersona");
       	       values.put(CPERSONA, cpersona);
       	       LOGGER.info("Ingresa a obtainTipDoc");
       	       obtainTipDoc();
       	   }
       }
	}
}
