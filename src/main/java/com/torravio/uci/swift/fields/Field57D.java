/*
 * Reads field 57D through the library parser, then, for values starting with '/', replaces
 * components 1 and 2 with its own split; display and value both rebuild the text from those two
 * components.
 */
package com.torravio.uci.swift.fields;

/**
 * SWIFT field 57D whose account, when the value starts with '/', ends at the
 * first space or line break.
 */
public class Field57D extends com.prowidesoftware.swift.model.field.Field57D {

    public Field57D() {
        super();
    }

    public Field57D(String pVal) {
        super(pVal);
        if (pVal.indexOf('/') == 0) {
            // The account ends at whichever comes first of the first space or first line break:
            // for "/123 BANK" then a line break and "CITY", the space at index 4 wins, giving
            // account "123".
            int index = pVal.indexOf(' ');
            int indexS = pVal.indexOf('\n');
            if (indexS > 0 && (index < 0 || indexS < index)) {
                index = indexS;
            }
            // With neither a space nor a line break, index stays -1 and everything after the slash
            // becomes the account.
            String cta = (index > 0) ? pVal.substring(1, index) : pVal.substring(1);
            this.setComponent1(cta.trim());
            if (index > 0) {
                this.setComponent2(pVal.substring(index).trim());
            }
        }
    }

    @Override
    public String getValueDisplay() {
        final StringBuffer sb = new StringBuffer();
        if (this.getComponent1() != null) {
            sb.append('/').append(this.getComponent1());
        }
        if (this.getComponent2() != null) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(this.getComponent2());
        }
        return sb.toString();
    }

    @Override
    public String getValue() {
        return this.getValueDisplay();
    }

}
