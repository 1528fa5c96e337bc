/*
 * Fills the first missing fixed-asset detail from the product's currency configuration. It builds
 * a key from the company on TCUENTAACTIVOSFIJOS plus the subsystem, group, product, banking type
 * and currency on TCUENTA, all read from the destination, and loads the row stored with the
 * default expiry timestamp.
 */
package com.torravio.uci.core.transform.mapping;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.prod.active.Tcurrencyactiveimmovable;
import com.torravio.hb.persistence.prod.active.TcurrencyactiveimmovableKey;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Data complementaria de activos fijos
 *
 */
public class FixedAssetsComplementaryData extends FieldTransform {

	@SuppressWarnings("unchecked")
	@Override
	public Object transform(Map<String, Object> pParameters) throws Exception {
		// Each of these destination fields must exist with a non-null value because toString is
		// called on it, and the company must be integer text.
		Integer company = Integer.valueOf(this.destiny.getFieldValue("{TCUENTAACTIVOSFIJOS}:1:CPERSONA_COMPANIA")
				.toString());
		String subsystem = this.destiny.getFieldValue("{TCUENTA}:1:CSUBSISTEMA").toString();
		String group = this.destiny.getFieldValue("{TCUENTA}:1:CGRUPOPRODUCTO").toString();
		String product = this.destiny.getFieldValue("{TCUENTA}:1:CPRODUCTO").toString();
		String bankType = this.destiny.getFieldValue("{TCUENTA}:1:CTIPOBANCA").toString();
		String currency = this.destiny.getFieldValue("{TCUENTA}:1:CMONEDA").toString();

		TcurrencyactiveimmovableKey tcaiKey = new TcurrencyactiveimmovableKey(company, subsystem, group, product,
				bankType, currency, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tcurrencyactiveimmovable tcai = (Tcurrencyactiveimmovable) Helper.getBean(Tcurrencyactiveimmovable.class,
				tcaiKey);
		if (tcai != null) {
			// Checks run in order: depreciation frequency, then number of periods, then residual
			// value, and the first one absent or blank is answered. So with frequency filled and
			// periods blank, the row's numeroperiodos is returned.
			if (!this.destiny.getFieldValueKeys().contains(
					"{TCUENTAACTIVOSFIJOS}:1:CFRECUENCIA_DEPRECIACION")
					|| StringUtils.isBlank(this.destiny.getFieldValue("{TCUENTAACTIVOSFIJOS}:1:CFRECUENCIA_DEPRECIACION")
							.toString())) {
				return tcai.getCfrecuencia_depreciacion();
			} else if (!this.destiny.getFieldValueKeys().contains("{TCUENTAACTIVOSFIJOS}:1:NUMEROPERIODOS")
					|| StringUtils.isBlank(this.destiny.getFieldValue("{TCUENTAACTIVOSFIJOS}:1:NUMEROPERIODOS")
							.toString())) {
				return tcai.getNumeroperiodos();
			} else if (!this.destiny.getFieldValueKeys().contains("{TCUENTAACTIVOSFIJOS}:1:VALORRESIDUAL")
					|| StringUtils.isBlank(this.destiny.getFieldValue("{TCUENTAACTIVOSFIJOS}:1:VALORRESIDUAL")
							.toString())) {
				return tcai.getValorresidual();
			}
		}

		// Null is returned when no row matches or all three fields already hold values.
		return null;
	}

}
