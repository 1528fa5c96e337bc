package com.torravio.uci.core.fit.uci;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSessionAuxiliar;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.uci.client.UCILogger;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.hibernate.type.StandardBasicTypes;

/**
 * 
 * Mapeo de datos de persona y telefonos.
 *
 */

public class RouteToMASiafAddressTelephone extends DetailProcess {
	
	public static final UCILogger LOGGER = UCILogger.getInstance();	
		
	private static final String TIPODOC = "tipdoc";	
	
	private static final String DOCUME = "docume";

	private static final String CPERSONA="cpersona";
	
	/**
	 * Per-call state is filled by checkCpersona and byEachTable, then reset for each result row.
	 */
	private Collection<String> colum = new LinkedList<String>();
	
	private Map<String, Object> values = new HashMap<String,Object>();
		
	private SQLQuery sql=null;
	
	private String sqlInsert="";	
	
	/**
	 * Phone rows get stelefono 1, 2, 3… in stelefono order. Addresses of type CE get 98, 99… in
	 * descending numerodireccion order, with 'CE' as the phone type and no number or area. For
	 * example, two phones and one CE address give 1, 2, 98. The column order here must match
	 * buildMap and the addScalar calls.
	 */
	private static final String SQLQUERY_TPERSONATELEFONOS = "SELECT "
			+ " direccion, cpais, cprovincia, cciudad, codigozip5, ctipotelefono, numerotelefono, codigoarea,"
			+ "0 + row_number() over (order by stelefono asc) stelefono FROM TPERSONATELEFONOS t1, TPERSONADIRECCIONES t2 "
			+ "WHERE t1.cpersona= :cpersona AND t1.fhasta = fncfhasta AND "
			+ "t2.fhasta = fncfhasta AND "
			+ "t1.cpersona = t2.cpersona AND "
			+ "t1.numerodireccion = t2.numerodireccion "
			+ "UNION "
			+ "SELECT direccion, cpais, cprovincia, cciudad, codigozip5, 'CE', null, null,"
			+ " 97 + row_number() over (order by numerodireccion desc) FROM TPERSONADIRECCIONES WHERE CPERSONA =:cpersona "
			+ "and fhasta = fncfhasta and ctipodireccion='CE' order by stelefono";
	
	@Override
	public boolean process() {
		
		try {
		
	    String transaction = detail.getTransaction();
		// Transactions 2008, 3200 and 2012 are only sent when the message id contains BPM.
		// Otherwise the method returns true without writing anything.
		boolean executeBPM = transaction.compareTo("2008")==0 || transaction.compareTo("3200")==0 || transaction.compareTo("2012")==0;
		LOGGER.info("Pregunta por  BPMPertece a una transaccion asociada a BPM :"+executeBPM);
		LOGGER.info("ID: "+detail.getMessageId()+ " : "+detail.getMessageId().matches(".*BPM.*"));
		if(executeBPM && !detail.getMessageId().matches(".*BPM.*")){
			LOGGER.info("No se procesa.. Despues del flujo vuelve a preguntar..."); 
			return true;
		}		
		sendTransaction();		
		return true;
		}
		 catch (Exception e) {
			 ExceptionHandler eh = new ExceptionHandler(e, "es");
             detail.setResponse(eh.manage());
             return false;
		}
	}
	
	/**
	 * Metodo que trae el ident. id segun Tipoidentificacion compatible para SIAF
	 * @param ctipoid tipoidentificacion de FIT
	 * @return id compatible con SIAF
	 */
	
	private String obtainIdtype(String ctipoid){
		// CED and RUC become N, and EXT becomes E. Any remaining value of two or more word
		// characters becomes G. The one-letter results survive the last replace. A one-character
		// input is returned unchanged, for example "PAS" gives "G" and "X" stays "X".
		return ctipoid.replaceAll("^CED$|^RUC$", "N").replaceAll("^EXT$", "E").replaceAll("\\w\\w+", "G");
	}
	
	/**
	 * Metodo que adiciona los datos de auditoria, fecha y hora
	 * @param detail Detalle de la transaccion
	 * @param colums Nombre de campos a mapear
	 * @param values valores de los campos a mapear
	 * @throws Exception
	 */
	
	private void addCommonInformation(Detail detail, Collection<String> colums,Map<String, Object> values) throws Exception {
		
		// Agregado para la auditoria...
		
		String srnam = detail.getUser();
		srnam = completeLength(srnam,10);
		String auditdata_ipaddress = detail.getIpaddress();
		// Drops the first four characters of the address before padding to 10. An address shorter
		// than four characters throws.
		String rkstn = auditdata_ipaddress.substring(4);
		rkstn = completeLength(rkstn,10);
		Date fc = detail.getAccountingDate();
		SimpleDateFormat sdffc = new SimpleDateFormat("ddMMyy");
		String ate = sdffc.format(fc);
		// Agregado para los dias...
		Date fd = ApplicationDates.getDBDate();
		SimpleDateFormat sdff = new SimpleDateFormat("ddMMyy");
		String ate1 = sdff.format(fd);
		// Agregado para las horas...
		Date ft = ApplicationDates.getDBTimestamp();
		SimpleDateFormat sdft = new SimpleDateFormat("HHmmss");
		String ime = sdft.format(ft);
		// Agregaments de valoresn a la lista comun...		
		addColumValues("@srnam", srnam, colums, values);
		addColumValues("@rkstn", rkstn, colums, values);
		// Integer.valueOf drops leading zeros. A ddMMyy value with a day below 10 becomes five
		// digits, and an HHmmss time before 10:00 loses its leading zeros the same way.
		addColumValues("@ate", Integer.valueOf(ate), colums, values);
		addColumValues("@ate1", Integer.valueOf(ate1), colums, values);
		addColumValues("@ime", Integer.valueOf(ime), colums, values);
	}
	
	/**
	 * 
	 * @param colum Nombre de Columna
	 * @param value valor de la columna
	 * @param colums Nombres de columnas 
	 * @param values valores de columnas
	 */
	
	private void addColumValues(String colum,Object value,Collection<String> colums,Map<String, Object> values){		
		if (value!=null){			
			colums.add(colum);			
			values.put(colum, value);
		}
	}
	
	/**
	 * 
	 * @param pCampo Campo a evaluar la longitud
	 * @param pLargo largo del campo
	 * @return valor del campo a evaluar con longitud completada
	 */
	
	private String completeLength(String pCampo,Integer pLargo){		
		StringBuffer cadena = new StringBuffer(pCampo);
		// setLength truncates longer values and pads shorter ones with '\0'. The next line turns
		// the padding into spaces, so "ABC" with length 5 gives "ABC  ".
		cadena.setLength(pLargo);
		return cadena.toString().replace('\0', ' ');	
		
	}
	
	/**
	 * 
	 * @param colums Campo a evaluar si esta relleno
	 * @param values valor del campo a evaluar 
	 * @param defaulColums columnas con datos por defecto si estan o no llenos
	 * @param defaulValues valores por defecto
	 */
	
	private void compareDefaultValues(Collection<String> colums,Map<String, Object> values,Collection<String> defaulColums,Map<String, Object> defaulValues){
		// Only columns without a non-null value receive a default, so an existing value is never
		// overwritten.
		for(String cadenaDefault:defaulColums){
			if (values.get(cadenaDefault)==null)
				addColumValues(cadenaDefault, defaulValues.get(cadenaDefault), colums, values);
		}
	}
	
	/**
	 * 
	 * @param colums Nombre de Columna
	 * @param values valor de la columna
	 */
	private void addDefaultValue(Collection<String> colums,Map<String, Object> values){		
		Map<String, Object> defaultValues = new HashMap<String, Object>();
		Collection<String> defaulColum    = new LinkedList<String>();		
		String defaultValue="";		
		addColumValues("direc1",completeLength("NO ASOCIADO.", 35), defaulColum, defaultValues);
		addColumValues("direc2",completeLength(defaultValue, 35), defaulColum, defaultValues);
		addColumValues("ciudad",completeLength(defaultValue, 20), defaulColum, defaultValues);
		addColumValues("area",completeLength(defaultValue, 3), defaulColum, defaultValues);
		addColumValues("telefo",completeLength(defaultValue, 10), defaulColum, defaultValues);
		addColumValues("telex", completeLength(defaultValue, 10), defaulColum, defaultValues);
		addColumValues("fax",completeLength(defaultValue, 10), defaulColum, defaultValues);	
		addColumValues("codpos",completeLength(defaultValue,  10), defaulColum, defaultValues);
		addColumValues("aptpos",completeLength(defaultValue,  10), defaulColum, defaultValues);	
		addColumValues("@srnam", completeLength(defaultValue, 10), defaulColum, defaultValues);
		addColumValues("@rkstn", completeLength(defaultValue,10), defaulColum, defaultValues);	
		addColumValues("@obnbr",completeLength(defaultValue,6), defaulColum, defaultValues);	
		addColumValues("@gm",completeLength(defaultValue,10), defaulColum, defaultValues);
		compareDefaultValues(colums, values, defaulColum, defaultValues);
		
	}
	
	/**
	 * Metodo para obtener tipoId
	 * @throws Exception
	 */
	
	private void obtainTipDoc() throws Exception {
		Integer cpersona = Integer.valueOf(values.get(CPERSONA).toString());
		TpersonKey keyPerson =  new  TpersonKey(cpersona,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tperson tperson = (Tperson)Helper.getBean(Tperson.class, keyPerson);
		// Letters become 9 so the identification converts to a number, for example "AB123" gives
		// 99123.
		String identificacion = tperson.getIdentificacion().replaceAll("[a-zA-Z]","9");
		BigDecimal docume = (BigDecimal) BeanManager.convertObject(identificacion,BigDecimal.class);
		String tipdoc = obtainIdtype(tperson.getCtipoidentificacion()); 
		colum.add(DOCUME);
		colum.add(TIPODOC);
		values.put(DOCUME , docume);
		values.put(TIPODOC , tipdoc);
	}
	
	/**
	 * Metodo para verificar cpersona
	 * @param tabla con campo identificadoor
	 * @throws Exception
	 */
	
	private void checkCpersona(Table tabla) throws Exception {
		// Consulta a Tabla por campo persona Si Fallo la Obtuvimos anteriormente...
		LOGGER.info("Ingreso a checkCpersona");
		// cpersona is resolved once. The first table with a lowercase or uppercase cpersona
		// criterion wins, with lowercase checked first.
		if (values.get(CPERSONA)==null)	{
			LOGGER.info("cpersona == null Ingreso a encontrar cpersona");
			String cpersona = null;
			cpersona =(tabla.findCriterionByName("cpersona")!=null ? (String)tabla.findCriterionByName("cpersona").getValue() : null);
			cpersona =(tabla.findCriterionByName("CPERSONA")!=null && cpersona==null ? (String)tabla.findCriterionByName("CPERSONA").getValue() : cpersona);
			
			LOGGER.info("cpersona fue encontrada" +values.get(CPERSONA));
			if(cpersona!=null){
				LOGGER.info("cpersona fue encontrada se inserto cpersona");
				values.put(CPERSONA,cpersona);
				LOGGER.info("Ingresa a obtainTipDoc");
				obtainTipDoc();	
			}				
		}
	}
	
	/**
	 * Metodo para cambiar valor identificavcion
	 * @param pfield campo nombre ident a evaluar
	 */
	
	private void fixIdentificacion(Field pfield){
		if ((values.get(DOCUME)==null)&& (pfield.getName().compareTo("IDENTIFICACION")==0) ){
			String identificacion = pfield.getStringValue();
			identificacion = identificacion.replaceAll("[a-zA-Z]","9");
			BigDecimal value  = (BigDecimal) BeanManager.convertObject(identificacion,BigDecimal.class);			
			addColumValues(DOCUME,value);
		}
	}
	
	/**
	 * Metodo para valores generalizados
	 * @param colum
	 * @param value
	 */
	
private void addColumValues(String colum,Object value){		
		
		if (value!=null){
			
			this.colum.add(colum);
			
			this.values.put(colum, value);
			
		}	
	}
	
	/**
	 * Metodo para cambio de valor docid
	 * @param pfield campo nombre ident a evaluar
	 */
	
	private void fixTipoIdentificacion(Field pfield) {
		if ((values.get(TIPODOC)==null) && (pfield.getName().compareTo("CTIPOIDENTIFICACION")==0)){
			Character tipdoc = null;
			String ctipoid = pfield.getStringValue();
			// An empty identification type would make charAt(0) throw.
			tipdoc = obtainIdtype(ctipoid).charAt(0);
			addColumValues(TIPODOC,tipdoc);			
		}
	}
	
	/**
	 * Metodo para evaluar campos para mapear
	 * @param tabla tabla a evaluar
	 * @throws Exception
	 */
	
	private void byEachTable(Table tabla) throws Exception{
		// Only record 0 of each table is examined. IMAGEN fields and null values are skipped.
		for(Field field: tabla.findRecordByNumber(0).getFields())
		{	
		// En caso de que sea un campo Del tipo Stream pasa por alto...
		if(field.getName().compareTo("IMAGEN")!=0 && field.getStringValue()!=null)
		{
			LOGGER.info("El Nombre del campo a Evaluar es en El Detail Es: "+ field.getName());
			fixTipoIdentificacion(field);	
			fixIdentificacion(field);
		}
	 }
  }
	
	/**
	 * Metodo para eliminar los telefonos previos de la persona en SIAF
	 * @param values
	 * @throws Exception
	 */
	
	private void prepareInsertTelefono(Map<String, Object> values) throws Exception{
		LOGGER.info("Preparado para ejecutar delete telefonos");
		String sqlString = "delete from ADSFD02AZU.SCLIF02 where tipdoc =:tipdoc and docume =:docume";
		SQLQuery sqlQuery = null;
		// Only the obtainTipDoc call is conditional. The delete always runs and requires tipdoc to
		// be set by this point.
		if (values.get(DOCUME)==null && values.get(TIPODOC)== null )
			obtainTipDoc();
			sqlQuery = Helper.getAuxiliarSession().createSQLQuery(sqlString);			
			sqlQuery.setBigDecimal(DOCUME,(BigDecimal) BeanManager.convertObject(values.get(DOCUME), BigDecimal.class));
			sqlQuery.setCharacter(TIPODOC,values.get(TIPODOC).toString().charAt(0));
			int records = sqlQuery.executeUpdate();
			LOGGER.info("Num registros Eliminandos: "+records);
	}
	
	/**
	 * Metodo para preparar insert
	 * @param colums
	 * @throws Exception
	 */
	
	private void buildInsertInto(Collection<String> colums) throws Exception{
		String sqlInsrt = "insert into ADSFD02AZU.SCLIF02 ({0}) values({1})";
		sqlInsert = MessageFormat.format(sqlInsrt, getColums(colums),getValues(colums));
	}
	
	/**
	 * Metodo para completar los valores y ejecutar el insert
	 * @param colums
	 * @param values
	 * @throws Exception
	 */
	
	private void executeInsertInto(Collection<String> colums,Map<String, Object> values) throws Exception{
		// Audit data is added before defaults, so the audit columns always keep their real values.
		// Defaults only fill columns still null. The statement is built from the final column
		// list.
		addCommonInformation(detail, colums, values);
		addDefaultValue(colums,values);
		buildInsertInto(colums);
		sql = Helper.getAuxiliarSession().createSQLQuery(sqlInsert);		
		setParameters(colums, values);
		Integer num = sql.executeUpdate();
		LOGGER.info("Num REgistros insertados :"+num);
	}
	
	/**
	 * Metodo para mapear nombre de columnas a map
	 * @return valores para map
	 */
	
	private Map<String, Object> buildMap() {
		// The keys are select-list positions in SQLQUERY_TPERSONATELEFONOS. Reordering the query
		// columns without updating this map mislabels every field.
		Map<String, Object> auxMap = new HashMap<String, Object>();
		auxMap.put("0","direccion");
		auxMap.put("1","cpais");
		auxMap.put("2","cprovincia");
		auxMap.put("3","cciudad");
		auxMap.put("4","codigozip5");
		auxMap.put("5","ctipotelefono");
		auxMap.put("6","numerotelefono");
		auxMap.put("7","codigoarea");
		auxMap.put("8","stelefono");
		
		return auxMap;
	}
	
	/**
	 * Metodo para realizar consulta a tabla Telefonos
	 * @return ScrollableResults de consulta
	 */
	
	private ScrollableResults resultScroll() {
		// Reads go through the main session, while the delete and inserts use the auxiliary
		// session.
		SQLQuery sentencia = Helper.getSession().createSQLQuery(SQLQUERY_TPERSONATELEFONOS);
				
		// cpersona is stored as a String by checkCpersona, so this cast relies on that.
		sentencia.setString("cpersona", (String)values.get("cpersona"));

		return sentencia
				.addScalar("direccion", StandardBasicTypes.STRING).addScalar(
						"cpais", StandardBasicTypes.STRING).addScalar(
						"cprovincia", StandardBasicTypes.STRING).addScalar(
						"cciudad", StandardBasicTypes.STRING).addScalar(
						"codigozip5", StandardBasicTypes.STRING).addScalar(
						"ctipotelefono", StandardBasicTypes.STRING).addScalar(
						"numerotelefono", StandardBasicTypes.STRING).addScalar(
						"codigoarea", StandardBasicTypes.INTEGER).addScalar(
						"stelefono", StandardBasicTypes.INTEGER).scroll();
	}
	
	/**
	 * Metodo para consultar y realizar insert
	 * @throws Exception.
	 */
	
	private void executeSql() throws Exception {

		// Bloque De Realizar Consulta A detail Y Verificar para obtener el cpersona...
		for (Table tabla : detail.getTables())
		{
			// The person record is consulted before the table's fields. Values it sets take
			// precedence over IDENTIFICACION and CTIPOIDENTIFICACION.
			checkCpersona(tabla);			
			byEachTable(tabla);
		}
		LOGGER.info("Preparado para crear Map");
		Map<String, Object> auxMap = buildMap();
		LOGGER.info("Entrando a Recuperar Direciones de FIT");
		ScrollableResults rowsForTelephone = resultScroll();
		LOGGER.info("Preparare Insert Into Telefonos");
		// The delete runs in the same auxiliary transaction as the inserts, so both are committed
		// together.
		prepareInsertTelefono(values);
		// These two values are read before the loop because each row clears values and colum. Only
		// tipdoc and docume are carried into every inserted row.
		String tipDoc = (String) BeanManager.convertObject(values.get(TIPODOC), String.class);
		BigDecimal docume = (BigDecimal) BeanManager.convertObject(values.get(DOCUME), BigDecimal.class);	
				
		LOGGER.info("Entrando a Recorrer ScrollableResult");
		while (rowsForTelephone.next()) {
			// Every result row starts from an empty column list and map. cpersona and any earlier
			// row's fields do not reach the next insert.
			values.clear();
			colum.clear();
			addColumValues(TIPODOC, tipDoc);
			addColumValues(DOCUME, docume);
					
			// Nine is the number of scalars returned by resultScroll.
			for (int i = 0; i < 9; i++) {				
				
				String keyValue = String.valueOf(i);
				
				Field pfield = new Field((String) auxMap.get(keyValue),rowsForTelephone.get(i));
				
				LOGGER.info("El Nombre del campo a Evaluar es "+ pfield.getName());
				
				LOGGER.info("El Valor del campo a Evaluar es "+ pfield.getStringValue());
				
				SiafColumnMappingAddrTelephone siafMappingFixField = SiafColumnMappingAddrTelephone.USARMAP;
				
				siafMappingFixField.fixField(pfield,detail,colum,values);
			}
			LOGGER.info("Preparado para ingresar A ejecutar Insert Into");
		  executeInsertInto(colum, values);
		}
	}
	
	private String getValues(Collection<String> colums){
		// Each column name is also its named parameter, so the list [a,b] gives ":a,:b". Names
		// must not contain quotes or braces, which MessageFormat would interpret.
		return ":"+StringUtils.join(colums, ",:");
	}
	
	private String getColums(Collection<String> colums){
		return StringUtils.join(colums, ",");
	}
	
	private void setParameters(Collection<String> colums,Map<String, Object> values){
				
		for(String columnas : colums){
			
			 sql.setParameter(columnas, values.get(columnas));
		}		
	}
	
	private void sendTransaction() throws Exception {
		// A failure rolls the transaction back and is thrown on, so process() answers it.
		try {
			// The auxiliary session is published through Helper so every helper method uses the
			// same session and transaction.
			Helper.setAuxiliarSession(HbSessionAuxiliar.getInstance()
					.getSession());
			Helper.getAuxiliarSession().beginTransaction();
			executeSql();
			Helper.getAuxiliarSession().getTransaction().commit();
			LOGGER.debug("COMMIT EN RouteToMASiafAddressTelefone.sendTransaction");
		} catch (Exception e) {
			LOGGER.debug(e.toString());
			Helper.getAuxiliarSession().getTransaction().rollback();
			throw e;
		} finally {
			try {
				Helper.getAuxiliarSession().close();				
			} catch (Exception e) {
				LOGGER.debug(e.toString());
			}
		}
	}
}
