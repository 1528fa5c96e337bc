/*
 * Parses field 59 with the library, then applies the same '/' account split as field 57D, ending
 * the account at the first space or line break; getValue rejoins with a space.
 */
package com.torravio.uci.swift.fields;

/**
 * SWIFT field 59 whose account, when the value starts with '/', ends at the
 * first space or line break.
 */
public class Field59 extends com.prowidesoftware.swift.model.field.Field59 {

    public Field59() {
        super();
    }

    public Field59(String pVal) {
        super(pVal);
        if (pVal.indexOf('/') == 0) {
            int index = pVal.indexOf(' ');
            int indexS = pVal.indexOf('\n');
            if (indexS > 0 && (index < 0 || indexS < index)) {
                index = indexS;
            }
            String cta = (index > 0) ? pVal.substring(1, index) : pVal.substring(1);
            this.setComponent1(cta.trim());
            if (index > 0) {
                this.setComponent2(pVal.substring(index).trim());
            }
        }
    }

    @Override
    public String getValue() {
        // Without an account the value is component 2 alone; otherwise "/123 JOHN DOE" splits into
        // "123" and "JOHN DOE" and rejoins to the same text.
        if (this.getComponent1() == null) {
            return this.getComponent2();
        }
        final StringBuffer sb = new StringBuffer();
        sb.append('/').append(this.getComponent1());
        sb.append(' ').append(this.getComponent2());
        return sb.toString();
    }

}
