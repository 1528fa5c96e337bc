package com.torravio.uci.core.transform.parser;

import com.torravio.hb.persistence.uci.Tmessagestructurefields;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * Trama plana de ancho fijo cuyos campos de tipo 'D' son fechas en el formato del campo (por
 * ejemplo yyyyMMdd): se leen como java.util.Date y se escriben en ese formato.
 */
public class PlainParserDate extends PlainParser {

	public PlainParserDate(String pStructure) {
		super(pStructure);
	}

	@Override
	protected Object toValue(Tmessagestructurefields pField, String pRaw) throws Exception {
		if (isDate(pField)) {
			return StringUtils.isBlank(pRaw) ? null : new SimpleDateFormat(pField.getFormato()).parse(pRaw.trim());
		}
		return super.toValue(pField, pRaw);
	}

	@Override
	protected String toText(Tmessagestructurefields pField, Object pValue) throws Exception {
		if (isDate(pField) && pValue instanceof Date) {
			return new SimpleDateFormat(pField.getFormato()).format((Date) pValue);
		}
		return super.toText(pField, pValue);
	}

	private boolean isDate(Tmessagestructurefields pField) {
		return "D".equals(pField.getTipodato()) && StringUtils.isNotBlank(pField.getFormato());
	}
}
