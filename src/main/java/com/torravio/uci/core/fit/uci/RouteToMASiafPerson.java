/*
 * Builds and runs SQL that copies a person's data into two tables, writing SCLIF01 with an update
 * when a row for the person's document already exists and with an insert when none does, and
 * writing SCLIF22 in the same way. process starts sendTransaction, which opens an auxiliary
 * session and transaction, runs buildSql and then commits. buildSql first collects the column
 * names in colum and their values in values from the detail's tables and from derived fields. Next
 * it writes SCLIF22 through executeByPoli, then decides between update and insert for SCLIF01,
 * builds that statement from colum and binds each listed name from values. Every statement goes
 * through the static auxiliary session in Helper, so both tables commit or roll back together.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSessionAuxiliar;
import com.torravio.common.exception.ExceptionHandler;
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
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.type.StandardBasicTypes;

public class RouteToMASiafPerson extends DetailProcess {
	public static final UCILogger LOGGER = UCILogger.getInstance();
	
	private static final String TIPDOC = "tipdoc";
	
	private static final String DOCUME = "docume";
	
	private static final String CPERSONA = "cpersona";
	
	/**
	 * Ordered column names for the SCLIF01 statement; the same order is used to build the SQL text
	 * and to bind parameters, and setParameters binds every name listed here.
	 */
	private Collection<String> colum = new LinkedList<String>();
	
	/**
	 * Column name to value; holds entries that are never listed in colum, such as ofiNombre or
	 * codProvi, which are only read to derive other columns.
	 */
	private Map<String, Object> values = new HashMap<String, Object>();
	
	/**
	 * fixField threads this flag through the field loop, but buildSql later overwrites it with the
	 * existence check: true means no SCLIF01 row exists and an insert is built.
	 */
	private boolean flagup = false;
	
	private String sqlInsert = "";
	
	private String sqlUpdate = "";
	
	/**
	 * The statement currently being prepared; it is shared by the SCLIF22 and SCLIF01 steps, so
	 * each step must create it before binding parameters.
	 */
	private SQLQuery sql = null;
	
	private boolean executeBPM = false;
	
	private final String SQLQUERY_CSUCURSAL = "SELECT CSUCURSAL FROM TCOMPANIAUSUARIOS "+
	        "WHERE cusuario =:cusuario AND fhasta = fncfhasta";
	
	/**
	 * colum and values are not cleared here, so a second call on the same instance starts from the
	 * entries of the first call.
	 */
	public boolean process() {
		try {
		    String transaction = this.detail.getTransaction();
		    // Transactions 2008, 2012 and 2018 turn on the message-id check in verifyExecuteSql;
		    // any other code leaves it off.
		    this.executeBPM = (transaction.compareTo("2008") == 0 || transaction.compareTo("2012") == 0 || transaction.compareTo("2018") == 0);
		    LOGGER.info("ES una transaccion 3200 o 2800 o 2012 o 2018:" + this.executeBPM);
		    LOGGER.info("COINCIDE CON BPM: " + this.detail.getMessageId() + " : " + this.detail.getMessageId().matches(".*BPM.*"));
		    LOGGER.info("EL CANAL A EJECUTAR ES: "+this.detail.getChannel());
			this.flagup = false;
			sendTransaction();
			return true;
		} catch (Exception e) {
			ExceptionHandler eh = null;
			eh = new ExceptionHandler(e, "es");
			this.detail.setResponse(eh.manage());
			return false;
		}
	}

	/**
	 * Copies the listed keys that have a value into a separate column list and map, in list order.
	 * For example, if values has tipdoc, docume and ofictr, SCLIF22 gets tipdoc, docume and
	 * captcl.
	 */
	private void executeByPoli() throws Exception {
		Collection<String> columPoli = new LinkedList<String>();
		Collection<String> columPoliAux = new LinkedList<String>();
		Map<String, Object> valuesPoli = new HashMap<String, Object>();
		columPoli.add("tipdoc");
		columPoli.add("docume");
		columPoli.add("nombr1");
		columPoli.add("ofictr");
		columPoli.add("@srnam");
		columPoli.add("@rkstn");
		columPoli.add("@obnbr");
		columPoli.add("@ate");
		columPoli.add("@ate1");
		columPoli.add("@ime");
		for (String cadenaDefault : columPoli) {
			if (this.values.get(cadenaDefault) != null) {
				// ofictr is stored and bound under the name captcl, so the SCLIF22 column differs
				// from the SCLIF01 one.
				if(cadenaDefault.compareTo("ofictr")==0){
				    valuesPoli.put("captcl", this.values.get(cadenaDefault));
				    columPoliAux.add("captcl");
					continue;
				}
				valuesPoli.put( cadenaDefault, this.values.get(cadenaDefault));
				columPoliAux.add(cadenaDefault);
			}
		}
		
		
		// Without both key values the SCLIF22 write is skipped entirely, and nothing reports it.
		if(valuesPoli.get("tipdoc")!=null && valuesPoli.get("docume")!=null){
		    this.executeAuxPoli(columPoliAux, valuesPoli);
		}
	}
	
	private String getWherePoli() {
		return DOCUME + "=:" + DOCUME + " and " + TIPDOC + "=:"
		+ TIPDOC;
	}
	
	/**
	 * Example: [tipdoc, nombr1] gives "tipdoc=:tipdoc,nombr1=:nombr1", so every copied column,
	 * including the two key columns, is also in the SET list.
	 */
	private String getColumsSetPoli(Collection<String> pcolumPoliAux) {
		Collection<String> partes = new LinkedList<String>();
		for (String columns : pcolumPoliAux) {
			partes.add(columns + "=:" + columns);
		}
		return StringUtils.join(partes, ",");
	}
	
	private void setParametersAuxPoli( Collection<String> pcolumPoliAux, Map<String, Object> pvaluesPoli) {
		for (String columns : pcolumPoliAux) {
			this.sql.setParameter(columns, pvaluesPoli.get(columns));
		}
	}
	
	private String getColums(Collection<String> colums){
		return StringUtils.join(colums, ",");
	}
	
	private String getValues(Collection<String> colums){
		// Example: [a, b] gives ":a,:b"; an empty collection gives ":" alone.
		return ":"+StringUtils.join(colums, ",:");
	}
	
	/**
	 * Returns true only when both docume and tipdoc are present and the count of matching rows is
	 * zero. A missing key leaves the result false, which leads callers to the update path.
	 */
	private boolean verifySiafUpdateOrInsert(String pSiafTable) throws Exception {
		boolean isInsert = false;
		LOGGER.info("Se procede a evaluar Insert or Update con ");
		LOGGER.info(DOCUME+"="+this.values.get(DOCUME));
		LOGGER.info(TIPDOC+"="+this.values.get(TIPDOC));
		if (this.values.get(DOCUME) != null) {
			if (this.values.get(TIPDOC) != null) {
				LOGGER.info("Se procede a evaluar Insert or Update");
				StringBuilder sqlString = new StringBuilder("select count(");
				sqlString.append(DOCUME).append(") documento ");
				sqlString.append("from ").append(pSiafTable).append(" ");
				sqlString.append("where tipdoc =:tipdoc and docume =:docume");
				
				SQLQuery sqlQuery = Helper.getAuxiliarSession().createSQLQuery(sqlString.toString());
				sqlQuery.setBigDecimal("docume", (BigDecimal) BeanManager.convertObject(this.values.get(DOCUME), BigDecimal.class));
				// Only the first character of tipdoc is bound, so "N" and "NX" match the same
				// rows.
				sqlQuery.setCharacter("tipdoc", this.values.get("tipdoc").toString().charAt(0));
				
				sqlQuery.addScalar("documento", StandardBasicTypes.BIG_DECIMAL);
				
				ScrollableResults existRecord = sqlQuery.scroll(ScrollMode.FORWARD_ONLY);
				// A count query always returns one row, so next() is called once before reading
				// column 0.
				existRecord.next();

				BigDecimal numRegistros = existRecord.getBigDecimal(0);
				LOGGER.info("Numeros de registros En la Consulta "+numRegistros);
				
				LOGGER.info("El valor de insert antes de compararlo" + isInsert);
				if (numRegistros.compareTo(BigDecimal.ZERO)==0) {
					isInsert = true;
				}
				LOGGER.info("El valor de insert despues de compararlo" + isInsert);
			}
		}
		LOGGER.info("El valor de IsIsert" + isInsert);
		return isInsert;
	}
	
	/**
	 * Fills only the keys that are missing from the given map. Letters in the identification
	 * become 9 before the numeric conversion, so "AB123" becomes 99123.
	 */
	private void obtainTipDoc(Map<String, Object> pvaluesPoli) throws Exception {
		if (this.values.get(CPERSONA) != null) {
			Integer cpersona = Integer.valueOf(this.values.get(CPERSONA).toString());
			TpersonKey keyPerson = new TpersonKey(cpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tperson tperson = (Tperson) Helper.getBean(Tperson.class, keyPerson);
			String identificacion = tperson.getIdentificacion().replaceAll("[a-zA-Z]", "9");
			BigDecimal docume = (BigDecimal) BeanManager.convertObject(identificacion, BigDecimal.class);
			String tipdoc = this.obtainIdtype(tperson.getCtipoidentificacion());
			if(pvaluesPoli.get(DOCUME)==null){
				pvaluesPoli.put(DOCUME,docume);
			}
			if(pvaluesPoli.get(TIPDOC)==null){
				// Removing before appending keeps tipdoc in colum exactly once, at the end. This
				// changes the SCLIF01 column list even when the map passed in is the SCLIF22 one.
				this.colum.remove(TIPDOC);
				this.colum.add(TIPDOC);
				pvaluesPoli.put(TIPDOC,tipdoc);
			}
		}
	}
	
	/**
	 * The statement text is chosen before any tipdoc is derived, so the existence check reads
	 * tipdoc and docume from values rather than from the given map. On failure the response is
	 * recorded and the exception rethrown, so sendTransaction rolls back.
	 */
	private void executeAuxPoli(Collection<String> pcolumPoliAux, Map<String, Object> pvaluesPoli) throws Exception {
		try {
			boolean insertInto = this.verifySiafUpdateOrInsert("ADSFD02AZU.SCLIF22");
			LOGGER.info("Es insert" + insertInto);
			if (!insertInto) {
				String sqlUpda = "update ADSFD02AZU.SCLIF22 set {0} where {1}";
				this.sqlUpdate = MessageFormat.format(sqlUpda, this.getColumsSetPoli(pcolumPoliAux), this.getWherePoli());
				this.sql = Helper.getAuxiliarSession().createSQLQuery(this.sqlUpdate);
			} else {
				String sqlInsert = "insert into ADSFD02AZU.SCLIF22 ({0}) values ({1})";
				this.sqlInsert = MessageFormat.format(sqlInsert, this.getColums(pcolumPoliAux), this.getValues(pcolumPoliAux));
				this.sql = Helper.getAuxiliarSession().createSQLQuery(this.sqlInsert);
			}
			if( pvaluesPoli.get(TIPDOC)==null ){
				LOGGER.info("El docume en values es "+this.values.get(DOCUME));
				LOGGER.info("El tipdoc en values es "+this.values.get(TIPDOC));
				LOGGER.info("No se tiene el tipdoc Se procede a encontrar tipdoc");
				this.obtainTipDoc(pvaluesPoli);	
			}
			if(pvaluesPoli.get(TIPDOC)!=null && pvaluesPoli.get(DOCUME)!=null){
			    this.setParametersAuxPoli(pcolumPoliAux, pvaluesPoli);
			    int num = this.sql.executeUpdate();
			    LOGGER.info("Numero registro Actualizados o Insertados: " + num);
			}
		
		} catch (Exception e) {
			ExceptionHandler eh = null;
			eh = new ExceptionHandler(e, "es");
			this.detail.setResponse(eh.manage());
			LOGGER.info(e.toString());
			throw e;
		}
	}

	/**
	 * Maps CED and RUC to N, EXT to E, and any other run of two or more word characters to G, for
	 * example PAS to G. A single-character code passes unchanged, and the N and E results are too
	 * short to be hit by the last rule.
	 */
	private String obtainIdtype(String ctipoid) {
		String tipdoc = "";
		tipdoc = ctipoid.replaceAll("^CED$|^RUC$", "N");
		tipdoc = tipdoc.replaceAll("^EXT$", "E");
		tipdoc = tipdoc.replaceAll("\\w\\w+", "G");
		return tipdoc;
	}
	
	/**
	 * When docume is absent, it and tipdoc are derived from Tperson and appended to colum so
	 * setParameters binds them. When only tipdoc is absent, it alone is derived and appended.
	 */
	private String getWhere() throws Exception {
		String identificacion;
		if (this.values.get("docume") == null) {
			// Throws when cpersona is also missing, because toString is called on a null value.
			Integer cpersona = Integer.valueOf(this.values.get(CPERSONA).toString());
			TpersonKey keyPerson = new TpersonKey(cpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tperson tperson = (Tperson) Helper.getBean(Tperson.class, keyPerson);
			identificacion = tperson.getIdentificacion();
			identificacion = identificacion.replaceAll("[a-zA-Z]", "9");
			BigDecimal docume = (BigDecimal) BeanManager.convertObject(identificacion, BigDecimal.class);
			String tipdoc = this.obtainIdtype(tperson.getCtipoidentificacion());
			this.colum.add(DOCUME);
			this.colum.add(TIPDOC);
			this.values.put(DOCUME,docume);
			this.values.put(TIPDOC, tipdoc);
		} else if (this.values.get(TIPDOC) == null) {
			this.obtainTipDoc(this.values);
		}
		return DOCUME + "=:" + DOCUME + " and " + TIPDOC + "=:"
				+ TIPDOC;
	}
	
	/**
	 * Only the fields of record 0 are mapped; any other records of the table are ignored.
	 */
	private void byEachTable(Table tabla) throws Exception {
		SiafColumnMapping fixColum = SiafColumnMapping.USARMAP;
		for (Field field : tabla.findRecordByNumber(0).getFields()) {
			LOGGER.info("Evaluando El Campo:" + field.getName());
			this.flagup = fixColum.fixField(field, detail, this.colum, this.values, this.flagup);
		}
	}
	
	/**
	 * Relies on the date's toString giving the yyyy-mm-dd form, as java.sql.Date does;
	 * Integer.valueOf drops leading zeros, so a month "07" is stored as 7.
	 */
	private void addAccountingDate(){
		Date fcontable = this.detail.getAccountingDate();
		String fingreso = fcontable.toString();
		String[] fi = fingreso.split("-");
		this.addColumValues("AÑOING", Integer.valueOf(fi[0]));
        this.addColumValues("mesing", Integer.valueOf(fi[1]));
        this.addColumValues("diaing", Integer.valueOf(fi[2]));
	}
	
	private void addOriginBranch() {
	    LOGGER.info("Ingresando por la SUcursal Origen");
	    Integer csucursal;
	    
	    // ofiNombre is used as the user id to look up the branch.
	    if (this.values.get("ofiNombre") != null) {
	        
            String cusuario = (String) this.values.get("ofiNombre");
            LOGGER.info("EL CUSUARIO ES "+cusuario);
            
            // The branch lookup uses the main session, not the auxiliary one, so it reads outside
            // the transaction that writes SCLIF01 and SCLIF22.
            Session session = Helper.getSession();
            SQLQuery sqlQuery = session.createSQLQuery(this.SQLQUERY_CSUCURSAL);
            sqlQuery.setString("cusuario", cusuario);
            
            sqlQuery.addScalar("CSUCURSAL", StandardBasicTypes.INTEGER);
            
            ScrollableResults obtainCSucursal = sqlQuery.scroll(ScrollMode.FORWARD_ONLY);
            // Only the first matching row is read, and its CSUCURSAL becomes agecap.
            obtainCSucursal.next();
            
            csucursal = obtainCSucursal.getInteger(0);
            
            this.addColumValues("agecap", csucursal);
        }
        
	}
	
	/**
	 * A null value adds nothing, and the column stays out of the statement. A name that is already
	 * listed is appended again, because colum is a list.
	 */
	private void addColumValues(String colum, Object value) {
        if(value!=null){
        	this.colum.add(colum);
        	this.values.put(colum, value);
        }
    }
	
	/**
	 * Pads with spaces or truncates to exactly pLargo characters. For example, ("abc", 5) gives
	 * "abc  " and ("abcdefgh", 5) gives "abcde". setLength pads with NUL characters, and the
	 * replace turns them, and any NUL already in the text, into spaces.
	 */
	public String completeLength(String pCampo, Integer pLargo){
		StringBuffer cadena = new StringBuffer(pCampo);
		cadena.setLength(pLargo);
		return cadena.toString().replace((char)0, ' ');
	}
	
	private void addCommonInformation() throws Exception {
		String srnam = this.detail.getUser();
		srnam=this.completeLength(srnam, 10);
		String ipa = this.detail.getIpaddress();
		// Drops the first four characters of the address and throws if it is shorter than four.
		String rkstn = ipa.substring(4);
		rkstn = this.completeLength(rkstn, 10);
		Date fc = this.detail.getAccountingDate();
		SimpleDateFormat sdffc = new SimpleDateFormat("ddMMyy");
		// ddMMyy strings become integers, so a day below 10 loses its leading zero and gives a
		// five-digit number; the time from HHmmss behaves the same way before ten o'clock.
		String ate = sdffc.format(fc);
		SimpleDateFormat sdff = new SimpleDateFormat("ddMMyy");
		String ate1 = sdff.format(ApplicationDates.getDBDate());
		SimpleDateFormat sdft = new SimpleDateFormat("HHmmss");
		String ime = sdft.format(ApplicationDates.getDBTimestamp());
		this.addColumValues("@srnam", srnam);
		this.addColumValues("@rkstn", rkstn);
		this.addColumValues("@ate", Integer.valueOf(ate));
		this.addColumValues("@ate1", Integer.valueOf(ate1));
		this.addColumValues("@ime", Integer.valueOf(ime));
	}
	
	/**
	 * Example: codProvi "17", codCiu "01" and codCbarr missing give "1701" padded with spaces to
	 * 20 characters; without codProvi no lugnac is added here.
	 */
	private void addNacimiento(){
		if(this.values.get("codProvi")!=null){
			String codCbarr = this.values.get("codCbarr")==null?"":this.values.get("codCbarr").toString();
			String codCiu = this.values.get("codCiu")==null?"":this.values.get("codCiu").toString();
			String lugnac = this.values.get("codProvi").toString() + codCiu + codCbarr;
			lugnac =this.completeLength(lugnac, 20);
			this.colum.add("lugnac");
			this.values.put("lugnac", lugnac);
		}
	}
	
	/**
	 * The order matters only for colum, and so for the column order of the generated SQL.
	 */
	private void addFieldByDetail() throws Exception {
		this.addAccountingDate();
		this.addOriginBranch();
		this.addCommonInformation();
		this.addNacimiento();
	}
	
	private String getNaturalOrJud(){
		String valor = "";
		// Transactions 3200, 2012, 2008 and 2018 become N; any other code of two or more word
		// characters, such as 2800, becomes J.
		valor = this.detail.getTransaction().replaceAll("^3200$|^2012$|^2008$|^2018$", "N");
		valor = valor.replaceAll("\\w\\w+", "J");
		return valor;
	}
	
	/**
	 * These values are never null, so each of these columns is always appended to colum.
	 */
	private void addFieldNaturalOrJuridica() {
		this.addColumValues("cladoc", this.getNaturalOrJud());
		this.addColumValues("tipcap", 9);
		this.addColumValues("procap", 99);
		this.addColumValues("subcap", 99);
		this.addColumValues("edoreg", "O");
		this.addColumValues("impedi", 0);
		this.addColumValues("calicl", 0);
		this.addColumValues("poliza", 0);
		this.addColumValues("polbpe", 0);
		this.addColumValues("ctsmin", 0);
		this.addColumValues("indic1", 0);
		this.addColumValues("indic2", 0);
		this.addColumValues("indic4", 0);
	}
	
	private void checkCpersona(Table tabla) {
		// The lowercase criterion wins over the uppercase one; when several tables carry it, a
		// later table's value overwrites an earlier one in values.
		String cpersona = tabla.findCriterionByName("cpersona") != null?(String)tabla.findCriterionByName("cpersona").getValue():null;
		cpersona = tabla.findCriterionByName("CPERSONA") != null && cpersona == null?(String)tabla.findCriterionByName("CPERSONA").getValue():cpersona;
        if (cpersona!=null){
        	this.values.put("cpersona", cpersona);
        }
	}
	
	private void addFields() throws Exception {
		// Each table is checked for cpersona before its fields are mapped, so fixField can already
		// see the person id for that table.
		for (Table tabla : this.detail.getTables()) {
				this.checkCpersona(tabla);	
				this.byEachTable(tabla);
		}
		this.addFieldByDetail();
		this.addFieldNaturalOrJuridica();
		// SCLIF22 is written here, before the SCLIF01 existence check, so its row is written even
		// when verifyExecuteSql later skips SCLIF01.
		this.executeByPoli();
	}
	
	private String getValues(){
		String removeSimbol = ":"+StringUtils.join(this.colum, ",:");
		// The placeholder names get that character replaced by N, while the column list in
		// getColums keeps the names unchanged.
		removeSimbol = removeSimbol.replace("„", "N");
		return removeSimbol;
	}
	
	private String getColumsSet() {
		Collection<String> partes = new LinkedList<String>();
		for (String columns : this.colum) {
			// Only the parameter side of each pair is altered; the column name on the left keeps
			// the original character.
			partes.add(columns + "=:" + columns.replace("„", "N"));
		}
		return StringUtils.join(partes, ",");
	}
	
	private String getColums() {
		return StringUtils.join(this.colum, ",");
	}
	
	private void buildSqlUpdate() throws Exception {// crear el setq de actulizacion
		String sqlUpda = "update ADSFD02AZU.SCLIF01 set {0} where {1}";
		this.sqlUpdate = MessageFormat.format(sqlUpda, this.getColumsSet(), this.getWhere());
	}

	private void buildSqlInsert() throws Exception {
		String sqlInsrt = "insert into ADSFD02AZU.SCLIF01 ({0}) values({1})";
		this.sqlInsert = MessageFormat.format(sqlInsrt, this.getColums(), this.getValues());
	}
	
	private void setParameters() {
		// Each parameter name is taken straight from colum, with no character replacement.
		for (String columns : this.colum) {
			this.sql.setParameter(columns, this.values.get(columns));
		}
	}
	
	public void verifyChangeName(){
		if(this.values.get("nombr1")!=null){
				this.addColumValues("nomflg", 1);
		}
	}
	
	/**
	 * A default is used only when values has no value for that column, so any mapped or derived
	 * value wins.
	 */
	private void compareDefaultValues(Collection<String> defaulColums, Map<String, Object> defaulValues) {
		for (String cadenaDefault : defaulColums) {
			if (this.values.get(cadenaDefault) == null) {
				this.addColumValues(cadenaDefault, defaulValues.get(cadenaDefault));
			}
		}
	}
	
	private void addDefaultValuesColum(String columna, Object valor, Collection<String> defaulColum, Map<String, Object> defaultValues){
		defaulColum.add(columna);
		defaultValues.put(columna, valor);
	}
	
	/**
	 * Each default is a blank string of the column's fixed width, built with completeLength, for
	 * example 15 spaces for nacion.
	 */
	private void addDefaulValues() {
		Map<String, Object> defaultValues = new HashMap<String, Object>();
		Collection<String> defaulColum =  new LinkedList<String>();
		String defaultValue = "";
        this.addDefaultValuesColum("nacion", this.completeLength(defaultValue,15), defaulColum, defaultValues);
        this.addDefaultValuesColum("edoreg", this.completeLength(defaultValue,1), defaulColum, defaultValues);
        this.addDefaultValuesColum("sexo", this.completeLength(defaultValue,1), defaulColum, defaultValues);
        this.addDefaultValuesColum("edociv", this.completeLength(defaultValue,1), defaulColum, defaultValues);
        this.addDefaultValuesColum("ofictr", this.completeLength(defaultValue,5), defaulColum, defaultValues);
        this.addDefaultValuesColum("master", this.completeLength(defaultValue,1), defaulColum, defaultValues);
        this.addDefaultValuesColum("oficio", this.completeLength(defaultValue,20), defaulColum, defaultValues);
        this.addDefaultValuesColum("observ", this.completeLength(defaultValue,40), defaulColum, defaultValues);
        this.addDefaultValuesColum("@obnbr", this.completeLength(defaultValue,6), defaulColum, defaultValues);
        this.addDefaultValuesColum("@gm", this.completeLength(defaultValue,10), defaulColum, defaultValues);
        this.addDefaultValuesColum("lugnac", this.completeLength(defaultValue,20), defaulColum, defaultValues);
        this.compareDefaultValues(defaulColum,defaultValues);
	}
	
	/**
	 * Skips SCLIF01 only when executeBPM is on, tipdoc contains an uppercase N and the message id
	 * lacks "BPM". A null tipdoc turns into the text "null", which contains no uppercase N, so it
	 * does not block the write.
	 */
	private boolean verifyExecuteSql(){
		boolean execute = true;
		if(this.executeBPM){
			String tipdoc = new StringBuffer().append(this.values.get("tipdoc")).toString();
			if(tipdoc.matches(".*N.*")){
				LOGGER.info("El numero de menasaje es "+this.detail.getMessageId());
				if(!(this.detail.getMessageId().matches(".*BPM.*"))){
					execute = false;
				}
			}
		}
		return execute;
	}
	
	private void removeFechaIngreso(){
		// LinkedList.remove takes out only the first occurrence of each name.
		this.colum.remove("AÑOING");
		this.colum.remove("mesing");
		this.colum.remove("diaing");
	}
	
	/**
	 * Runs just before the insert is built, so a derived tipdoc joins the insert column list.
	 */
	private void verifyImportantData() throws Exception {
		if(this.values.get("tipdoc")==null){
			this.obtainTipDoc(this.values);
		}
		
	}
	
	private void buildSql() throws Exception {
		this.addFields();
		boolean verifyExecute = this.verifyExecuteSql();
		// Decided after addFields, because the check needs tipdoc and docume in values.
		this.flagup = this.verifySiafUpdateOrInsert("ADSFD02AZU.SCLIF01");
		LOGGER.info("EL valor del tipdoc es"+this.values.get("tipdoc"));
		if(verifyExecute){
			// The update path sets nomflg when a name is present and leaves the entry-date columns
			// out, so those dates are written only when a row is inserted.
			if (!this.flagup) {
				this.verifyChangeName();
				this.removeFechaIngreso();
				this.buildSqlUpdate();
				this.sql = Helper.getAuxiliarSession().createSQLQuery(this.sqlUpdate);
			} else {
				// On insert, defaults fill the blank columns first and then tipdoc is derived,
				// because the insert needs every column bound from values.
				this.addDefaulValues();
				this.verifyImportantData();
				this.buildSqlInsert();
				this.sql = Helper.getAuxiliarSession().createSQLQuery(this.sqlInsert);
			}
			this.setParameters();
			LOGGER.info("VerifyExcuteSql"+verifyExecute);
			if(verifyExecute){
				LOGGER.info("<><>><><><>><Si se ejecuta<><><><><>");
				int num = this.sql.executeUpdate();
				LOGGER.info("Numero registro Actualizados o Insertados: " + num);
			}
		}
	}
	
	private void sendTransaction() throws Exception {
		try {
			// Each call puts a fresh auxiliary session into Helper, and every later statement
			// reads it from there, so this must run before buildSql.
			Helper.setAuxiliarSession(HbSessionAuxiliar.getInstance().getSession());
			Helper.getAuxiliarSession().beginTransaction();
			this.buildSql();
			(Helper.getAuxiliarSession()).getTransaction().commit();
			LOGGER.debug("COMMIT EN TouteToMASiafPerson.sendTransaction");
		} catch (Exception e) {
			ExceptionHandler eh = null;
			eh = new ExceptionHandler(e, "es");
			this.detail.setResponse(eh.manage());
			LOGGER.debug(e.toString());
			// Nothing of a failed send stays: an SCLIF22 row written before the failure is undone.
			Helper.getAuxiliarSession().getTransaction().rollback();
		} finally {
			try {
				(Helper.getAuxiliarSession()).close();
			} catch (Exception e) {
				LOGGER.debug(e.toString());
			}
		}
	}
}
