package com.torravio.uci.core.util;

import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

/**
 * Esta clase reemplaza valores segun un mapa de configuracion.
 */
public final class ReplacementUtil {

	/**
	 * Mapa de reemplazos.
	 */
	private static final Map<String, Object> REPLACEMENTS = new HashMap<>();

	/**
	 * Reemplaza los valores.
	 */
	private final Transformer valueTransformer = new Transformer() {
		// Only non-blank String values that exactly match a key are replaced. The Field is changed
		// in place and returned as is.
		public Object transform(Object o) {
			Field field = (Field) o;

			if ((field.getValue() != null) && (field.getValue() instanceof String)
					&& StringUtils.isNotBlank(field.getStringValue()) &&  REPLACEMENTS.containsKey(field.getStringValue())) {
				field.setValue(REPLACEMENTS.get(field.getStringValue()));
			}

			return field;                                                                    
		}
	};

	/**
	 * Unica instancia
	 */
	private static ReplacementUtil instance;

	/**
	 * Constructor privado por comportamiento singleton.
	 * 
	 */
	private ReplacementUtil() {
		super();
	}

	/**
	 * Obtiene la instancia.
	 * 
	 * @return
	 */
	public static ReplacementUtil getInstance(){
		if(instance==null){
			instance=new ReplacementUtil();
		}
		return instance;
	}

	/**
	 * Reemplaza los valores en los campos y lo retorna.
	 * 
	 * @param pDetail
	 */
	public Detail replaceValues(Detail pDetail) {

		// Completa el mapa de reemplazos
		this.fillReplacementValues();

		//transforma el detalle
		return this.processReplaceValues(pDetail);		

	}

	/**
	 * Tranforma el detalle segun el mapa de reemplazo.
	 * 
	 * @param pDetail
	 * @return
	 */
	private  Detail processReplaceValues(Detail pDetail) {

		// toList copies the fields into a new list. The replacement still reaches pDetail because
		// the transformer changes each Field instead of substituting it.
		CollectionUtils.transform(IteratorUtils.toList(pDetail.getFields().iterator()), valueTransformer);

		for (Table table : pDetail.getTables()) {
			for (Record record : table.getRecords()) {
				CollectionUtils.transform(record.getFields(), valueTransformer);
			}
		}

		return pDetail;
	}

	/**
	 * Llena el mapa de reemplazo.
	 */
	private void fillReplacementValues() {
		// The map is filled once and then reused. clearReplacementValues empties it, so the next
		// replaceValues reloads the configuration.
		if(REPLACEMENTS.isEmpty()){
			Configuration channelProps = PropertiesHandler.getConfig("ucichannel");
			final String [] values= channelProps.getStringArray("uci.replacementutil.replacement");
			for(String value:values){
				// Each entry has the form "original|replacement", and the pipe is escaped because
				// split takes a regex. An entry without a pipe throws
				// ArrayIndexOutOfBoundsException, text after a second pipe is ignored, and a
				// repeated original keeps the last replacement.
				String[] replace= value.split("\\|");
				String original=replace[0];
				String replacement=replace[1];
				REPLACEMENTS.put(original, replacement);
			}
		}
	}

	/**
	 * Limpia la lista de valores de reemplazo
	 */
	public void clearReplacementValues(){
		REPLACEMENTS.clear();
	}

}
