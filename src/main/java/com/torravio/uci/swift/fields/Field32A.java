/*
 * Lets field 32A take its date component either as an ISO date or in SWIFT short form, converting
 * the ISO form before storing it.
 */
package com.torravio.uci.swift.fields;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

/**
 * SWIFT field 32A that accepts its date either as yyyy-MM-dd or already in
 * the SWIFT yyMMdd form.
 */
public class Field32A extends com.prowidesoftware.swift.model.field.Field32A {

    private static final Logger LOG = Logger.getLogger(Field32A.class);

    public Field32A() {
        super();
    }

    public Field32A(String pVal) {
        super(pVal);
    }

    @Override
    public Field32A setComponent1(String component1) {
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat swiftFormat = new SimpleDateFormat("yyMMdd");
        try {
            // Values longer than six characters, such as a ten-character yyyy-MM-dd string, are
            // parsed as ISO and rewritten as yyMMdd; shorter ones are stored as given.
            if (component1.length() >6)        	
            	super.setComponent1(swiftFormat.format(isoFormat.parse(component1)));
            else
            	super.setComponent1(component1);
        } catch (ParseException e) {
            // A parse failure is only logged, so component 1 keeps whatever value it had before.
            Field32A.LOG.error(e, e);
        }
        return this;
    }

}
