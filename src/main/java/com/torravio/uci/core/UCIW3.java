/*
 * Processes web requests carried as Detail objects or as their XML text. It normalizes criteria
 * and record fields, sends the Detail to the backend through a DetailSender, then post-processes
 * the reply before answering in the input's format. Before sending, identification criteria may
 * become exact matches, flagged fields are upper-cased and list-of-values criteria get a leading
 * '%'. After the reply, that '%' is stripped again and, unless the transaction is a list of
 * values, record fields are checked against catalog tables and nulled when no matching row exists.
 * Transaction settings come from the Transactionid row keyed by subsystem, transaction and
 * version.
 */
package com.torravio.uci.core;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.DetailField;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.FieldType;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.trans.Transactionid;
import com.torravio.hb.persistence.trans.TransactionidKey;
import com.torravio.interfaces.common.LegacyHelper;
import com.torravio.interfaces.mapping.FitLegacyMapper;
import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.DetailSender;
import com.torravio.uci.core.fml.ConsultableField;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.jms.ObjectMessage;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;

public class UCIW3 extends ProcessMessage {

    private static final Logger log = TorravioLogger.getLogger();
    /**
     * The sender is reused across calls. It is either injected through setDetailSender or created
     * on the first process call from the torravio channel and device settings.
     */
    private DetailSender ds = null;

    public String getIdentifier() throws Exception {
        if (msgData instanceof Detail) {
            Detail detail = (Detail) msgData;

            return detail.getMessageId();
        } else {
            // Requests that are not Detail objects get a newly generated id keyed "FW3", so
            // repeated calls return different ids.
            return MessageIdGenerator.getInstance().generateId("FW3");
        }
    }

    public String getMessageType(Serializable pMessage) throws Exception {
        return null;
    }

    public void setDetailSender(DetailSender pDs) {
        ds = pDs;
    }

    /**
     * Prepares one request criterion before sending: it may turn an identification search into an
     * exact match, then hands the criterion to convertField with the wildcard mode its condition
     * calls for.
     */
    private void manageInputCriterion(Criterion criterion, Table table, Detail detail) throws Exception {
    	final String cTipoIdString = "CTIPOIDENTIFICACION";
    	final String idString = "IDENTIFICACION";
    	
    	String name = criterion.getName();

        // An IDENTIFICACION criterion becomes an exact match when the table's CTIPOIDENTIFICACION
        // value, with '%' removed, is CED or RUC. For example, type "%CED%" and value "%0912%"
        // give condition "=" and value "0912".
        if ((!StringUtils.isBlank(name)) && idString.equals(name.toUpperCase())) {
            Criterion c = (Criterion) CollectionUtils.find(table.getCriteria(),
            new Predicate() {
                    public boolean evaluate(Object o) {
                        Criterion c = (Criterion) o;

                        return cTipoIdString.equals(c.getName().toUpperCase());
                    }
                });

            if (c != null) {
            	String criterionValue = StringUtils.replace(String.valueOf(c.getValue()), "%", "");
            	if (c.getValue() != null && (("CED".equals(criterionValue) || "RUC".equals(criterionValue)))) {
            		criterion.setCondition("=");
            		criterion.setValue(StringUtils.replace(ObjectUtils.toString(criterion.getValue(), null), "%", ""));
            	}
            }
        }
        
        // A LIKE criterion gets remove=false, so a list-of-values field gains a leading '%'. Any
        // other condition, including one just set to "=", has '%' removed.
        if (criterion.getCondition()!=null && "LIKE".equals(criterion.getCondition().toUpperCase())) {
        	convertField(detail, table, criterion, false);
        } else {
        	convertField(detail, table, criterion, true);
        }
    }

    public boolean process(ObjectMessage pResponse, Properties pProperties) throws Exception {
        boolean detailAsString = false;
        Detail detail;

        // Accepts a Detail directly or its XML text. Any other payload, or text that
        // Detail.valueOf cannot parse, returns false without writing a response.
        if (msgData instanceof Detail) {
            detail = (Detail) msgData;
        } else {
            if (msgData instanceof String) {
                try {
                    detail = Detail.valueOf((String) msgData);
                    // Remembered so the reply goes back as XML, matching the request.
                    detailAsString = true;
                } catch (Exception e) {
                	log.error("Formato de mensaje no soportado", e);
                    return false;
                }
            } else {
                return false;
            }
        }

        // When the legacy-mapped Detail carries a non-"0" response code, or the transaction is
        // legacy-only, the legacy result is the reply and the backend is not called.
        if (LegacyHelper.isLegacyProcess(detail)) {
            FitLegacyMapper uciLegacy = new FitLegacyMapper();
            detail = uciLegacy.process(detail);

            if (((detail.getResponse() != null) && !"0".equals(detail.getResponse().getCode()))
                    || LegacyHelper.isLegacyOnly(detail)) {
                prepareResponse(pResponse, detail);
                return true;
            }
        }

        // Ensures the Detail has an id before it is sent.
        if (detail.getMessageId() == null) {
            detail.setMessageId(MessageIdGenerator.getInstance().generateId("FW3"));
        }

        // The criteria of every table are normalized before sending.
        for (Table table : detail.getTables()) {
            for (Criterion criterion : table.getCriteria()) {
                manageInputCriterion(criterion, table, detail);
            }

            // Record fields are formatted only for maintenance messages
            if (detail.getType().equals("MAN")) {
                for (Record record : table.getRecords()) {
                    for (Field field : record.getFields()) {
                        convertField(detail, table, field, false);
                    }
                }
            }
        }

         Configuration config = Parameters.getConfig();

        if (ds == null) {
            ds = new DetailSender(config.getString("torravio.channel"), config.getString("torravio.device"));
        }

        // A _REAL_CHANNEL already supplied with the request is kept; only a blank one is filled
        // with this processor's channel name.
        if (StringUtils.isBlank(detail.findFieldByNameCreate("_REAL_CHANNEL").getStringValue())) {
            detail.findFieldByNameCreate("_REAL_CHANNEL").setValue(getChannelName());
        }

        detail = ds.send(detail);

        TransactionidKey k = new TransactionidKey(detail.getSubsystem(), detail.getTransaction(),
        		detail.getVersion());
       
        Transactionid t = (Transactionid) Helper.getBean(Transactionid.class, k);
        // No Transactionid row, or a row whose listavalor is null, counts as "0", meaning the
        // transaction is not a list of values.
        String lista="0";
        if(t!=null)
        	lista = t.getListavalor();
        lista = (lista==null)?"0":lista;

        //1 validar lista de valores
		if (lista.compareTo("1") == 0 && detail.getResponse().getCode().compareTo("0") == 0){
			// On success, the user message is replaced only if torravio.lov.message is set.
			String resp=config.getString("torravio.lov.message");
			if(StringUtils.isNotBlank(resp)){
				detail.getResponse().setUserMessage(resp);
			}
		}
		
        // After the reply, criteria go through convertField with remove=true, which strips any '%'
        // the input step added.
        for (Table table : detail.getTables()) {
            
        	for (Criterion criterion : table.getCriteria()) {
                convertField(detail, table, criterion, true);
                
            }
        	// Catalog validation of record fields is skipped for list-of-values transactions.
        	if(lista.compareTo("1") != 0)
        		manageTable(table, detail.getCompany(), detail.getLanguage());
        }

        // XML in gives XML out; a Detail request gets the Detail object back.
        prepareResponse(pResponse, detailAsString ? detail.toXml() : (Serializable) detail);
        return true;
    }

    /**
     * Builds the primary key of the table's bean from the field value and looks the row up. If no
     * row exists, the field is nulled. Beans whose key class name lacks "torravio" are left alone.
     */
    private void manageField(Field pField, String table, Integer pCompany, String language) throws Exception {
        // Resolves the entity class mapped to the catalog table; the return type of its getPk
        // method is the key class to build.
        String sbean = HbSession.getInstance().getBeanname(table);
        log.debug(sbean);

        Class cBean = Class.forName(sbean);
        Method m = cBean.getMethod("getPk", (Class[]) null);
        log.debug(m);

        if (m == null) {
            return;
        }

        Class pk = m.getReturnType();
        log.debug(pk.getName());

        if (pk.getName().indexOf("torravio") < 0) {
            return;
        }

        log.debug("Campo " + pField);

        // The key is created empty through the no-arg constructor, then filled by fillPrimaryKey.
        Serializable oPK = (Serializable) pk.newInstance();
        fillPrimaryKey(oPK, cBean, pField.getValue(), pCompany, language);

        Object val = Helper.getBean(cBean, oPK);
        log.debug(val);

        if (val == null) {
            pField.setValue(null);
        }
    }
    
    /**
     * Sets each primary key attribute by name. Names containing "compania" get the company,
     * "fhasta" the default expiry timestamp, "cidioma" the language, and any other the field
     * value. For key attributes compania, ccodigo and fhasta the key becomes (company, value,
     * expiry). Any exception is logged at debug level, and the key is returned as far as it was
     * filled.
     */
    private Object fillPrimaryKey(Object pObjectpk, Class pBean, Object pValue, Integer pCompany, String language)throws Exception{
        String name = "";
    	try {
    		List<String> lprimarykey = HbSession.getInstance().getFieldsPrimaryKey(pBean);
    		Iterator it = lprimarykey.iterator();

    		while (it.hasNext()) {
    			name = ((String) it.next()).toLowerCase();
    			log.debug("Campo a validar " + name);

    			if (name.indexOf("compania") > -1) {
    				BeanManager.setBeanAttributeValue(pObjectpk,name, pCompany,false);
    			} else if(name.indexOf("fhasta") > -1) {
    	        	BeanManager.setBeanAttributeValue(pObjectpk,name, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,false);
    	        } else if (name.indexOf("cidioma") > -1){
    				BeanManager.setBeanAttributeValue(pObjectpk,name, language,false);
    	        } else{
    	               BeanManager.setBeanAttributeValue(pObjectpk,name, pValue,false);
    	        }
    		}
    		log.debug("Valor buscado " + pObjectpk);
    		return pObjectpk;
    	} catch (Exception e) {
    		log.debug("Error al Subir el campo " + name + " a la clave primaria" + e.getMessage());

    		return pObjectpk;
    	}
    }

    /**
     * Reads from tcamposconsultablesid the fields of this table that have a validation table
     * (cprocesobase), then checks that field in every record through manageField. A row (F, T)
     * means field F of each record is looked up in catalog table T.
     */
    private void manageTable(Table pTable, Integer pCompany, String language) throws Exception {
        SQLQuery q = Helper.createSQLQuery("select campobase,cprocesobase " +
                "from tcamposconsultablesid " +
                "where tablabase=:table and cprocesobase is not null");
        q.setString("table", pTable.getName());

        List<Object[]> l = q.list();

        // With no configured fields there is nothing to validate.
        if (l.isEmpty()) {
            return;
        }

        for (Record r : pTable.getRecords()) {
            for (Object[] obj : l) {
                // Failures are logged per field and swallowed, so one bad lookup does not stop the
                // other fields or records.
                try {
                    log.debug(obj[0] + " " + obj[1]);

                    Field f = r.findFieldByName((String) obj[0]);
                    log.debug(obj[0] + " " + obj[1] + " " + f);

                    if (f != null) {
                        manageField(f, (String) obj[1], pCompany, language);
                    }
                } catch (Exception e) {
                    log.debug(e,e);
                }
            }
        }
    }

    /**
     * The routing properties echo the request's source server, channel and device, and
     * MESSAGE_TYPE marks the message as a response.
     */
    private void prepareResponse(ObjectMessage pResponse, Serializable pData) throws Exception {
        pResponse.setObject(pData);
        pResponse.setStringProperty("SERVER", srcServer);
        pResponse.setStringProperty("CHANNEL", srcChannel);
        pResponse.setStringProperty("DISPOSITIVO", srcDevice);
        pResponse.setStringProperty("MESSAGE_TYPE", SendType.RESPONSE.getCode());
    }

    public Message getMessage() throws Exception {
        return null;
    }

    public Message serializableToMessage(Serializable pResponse, String pChannel, String pDevice, Serializable pRequest) throws Exception {
        return null;
    }

    /**
     * Resolves which table a field belongs to. INNER_SELECT fields use their alias directly;
     * others resolve the alias through the table. If that yields nothing, a name such as
     * "tx.campo" or "tx+campo" gives "tx", and a plain name falls back to the table's own name.
     */
    private String prepareTableName(Table table, DetailField detailField) throws Exception {
        String tableName;

        if ((detailField instanceof Field) && (((Field) detailField).getType() == FieldType.INNER_SELECT)) {
            tableName = detailField.getAlias();
        } else {
            tableName = table.getTableNameByAlias(detailField.getAlias());
        }

        if (StringUtils.isBlank(tableName)) {
            if (detailField.getName().matches(".*[\\+\\.].*")) {
                tableName = detailField.getName().split("[\\+\\.]")[0];
            } else {
                tableName = table.getName();
            }
        }

        return tableName;
    }
    
    /**
     * Only criteria of transactions with a listavalor setting are touched, and only when
     * ConsultableField flags the field with list-of-values 1. With value "ABC", remove=false gives
     * "%ABC"; remove=true removes every '%', turning "%ABC" back into "ABC".
     */
    private void likeCriterion(DetailField detailField, Transactionid t, String tableName, boolean remove) throws Exception{
        boolean hasListavalor = (t != null) && (t.getListavalor() != null);

        if ((detailField instanceof Criterion) && hasListavalor) {
        	Integer val = ConsultableField.getClistavalor(tableName.toUpperCase(),
                        detailField.getName().toUpperCase());
        	
        	String value = (String) detailField.getValue();

        	if ((val != null) && (val == 1) && (value != null)) {
        		detailField.setValue(remove? value.replaceAll("%", ""):"%" + value);
        	}
           }
    }

    /**
     * Values that are not Strings, including null, and calls without a table are left as they are.
     */
    private void convertField(Detail detail, Table table, DetailField detailField, boolean remove) throws Exception{
        if (!(detailField.getValue() instanceof String)) {
            return;
        }

         
        if (table == null) {
            return;
        }

        String tableName=prepareTableName(table, detailField);

        // ConsultableField decides upper-casing per table and field; this runs before the wildcard
        // step.
        if (ConsultableField.getUpperCase(tableName, detailField.getName())) {
            detailField.setValue(detailField.getValue().toString().toUpperCase());
        }

        // The Transactionid row is looked up again on each call, once per criterion or field.
        TransactionidKey k = new TransactionidKey(detail.getSubsystem(), detail.getTransaction(),
        		detail.getVersion());
        Transactionid t = (Transactionid) Helper.getBean(Transactionid.class, k);

        likeCriterion(detailField, t, tableName, remove);
    }
}
