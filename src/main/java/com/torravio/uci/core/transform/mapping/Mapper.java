/*
 * Copies values from an origin parser into a destiny parser following the mapping registered for
 * their two structure names. The whole mapping runs in the constructor, so once a Mapper exists
 * the destiny parser already holds the mapped values. map loads the destination rows and the
 * origin-field rows for the structure pair, both ordered by orden, and groups origin field names
 * under their destination field. It then fills each destination field in order.
 */
package com.torravio.uci.core.transform.mapping;

import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.uci.Tmappingdestiny;
import com.torravio.hb.persistence.uci.Tmappingoriginfield;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.transform.parser.Parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Mapea un mensaje ya leido (origen) sobre otro (destino) segun el mapeo registrado entre sus
 * estructuras: cada campo destino (uci.Tmappingdestiny, en su orden) toma el valor de su
 * FieldTransform, su valor fijo o el valor de su primer campo de origen (uci.Tmappingoriginfield).
 */
public class Mapper {

	private final Parser origin;

	private final Parser destiny;

	public Mapper(Parser pOrigin, Parser pDestiny) throws Exception {
		this.origin = pOrigin;
		this.destiny = pDestiny;
		// If a lookup or transform fails, no Mapper is returned, but fields already set in the
		// destiny parser stay set.
		map();
	}

	@SuppressWarnings("unchecked")
	private void map() throws Exception {
		String from = this.origin.getStructure();
		String to = this.destiny.getStructure();
		UtilHB util = new UtilHB("from Tmappingdestiny t where t.pk.cestructuraorigen=:origin and t.pk.cestructuradestino=:destiny order by t.orden");
		util.setString("origin", from);
		util.setString("destiny", to);
		List<Tmappingdestiny> destinies = util.getList();
		// A structure pair with no destination rows is an error rather than an empty mapping.
		// Origin rows are optional.
		if (destinies.isEmpty()) {
			throw new UCIException("MAP-0001", "NO EXISTE MAPEO DE LA ESTRUCTURA " + from + " A " + to);
		}
		util = new UtilHB("from Tmappingoriginfield t where t.pk.cestructuraorigen=:origin and t.pk.cestructuradestino=:destiny order by t.orden");
		util.setString("origin", from);
		util.setString("destiny", to);
		// Keyed by destination field; each list holds that field's origin field names in orden
		// order.
		Map<String, List<String>> origins = new HashMap<String, List<String>>();
		for (Tmappingoriginfield o : (List<Tmappingoriginfield>) util.getList()) {
			List<String> l = origins.get(o.getPk().getCampodestino());
			if (l == null) {
				l = new ArrayList<String>();
				origins.put(o.getPk().getCampodestino(), l);
			}
			l.add(o.getPk().getCampoorigen());
		}
		for (Tmappingdestiny d : destinies) {
			String field = d.getPk().getCampodestino();
			// Insertion order is kept, so a FieldTransform receives its parameters in the
			// configured order and the fallback takes the first one. A repeated origin name
			// collapses into a single entry.
			Map<String, Object> parameters = new LinkedHashMap<String, Object>();
			List<String> l = origins.get(field);
			if (l != null) {
				for (String o : l) {
					parameters.put(o, this.origin.getFieldValue(o));
				}
			}
			Object value;
			// A non-blank transformation class wins over a fixed value, which wins over the first
			// origin value. A blank TRANSFORMACION counts as none.
			if (d.getTransformacion() != null && d.getTransformacion().trim().length() > 0) {
				// A new instance is made for each destination field through its no-argument
				// constructor. The origin and destiny fields are set before transform runs.
				FieldTransform ft = (FieldTransform) Class.forName(d.getTransformacion().trim()).getDeclaredConstructor().newInstance();
				ft.origin = this.origin;
				ft.destiny = this.destiny;
				try {
					value = ft.transform(parameters);
				} catch (Exception e) {
					// The failure is logged with the class and field names, then rethrown
					// unchanged.
					UCILogger.getInstance().warning("Error en la transformacion " + d.getTransformacion() + " del campo " + field + ": " + e.getMessage());
					throw e;
				}
			} else if (d.getValorfijo() != null) {
				value = d.getValorfijo();
			} else {
				// With no origin fields the value is null. Otherwise it is the first origin value,
				// which may itself be null. A null value leaves the destination field untouched.
				value = parameters.isEmpty() ? null : parameters.values().iterator().next();
			}
			if (value != null) {
				this.destiny.setFieldValue(field, value);
			}
		}
	}

	public Parser getOrigin() {
		return this.origin;
	}

	public Parser getDestiny() {
		return this.destiny;
	}
}
