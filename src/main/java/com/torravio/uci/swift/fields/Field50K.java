/*
 * Splits a field 50K value into an account, taken from a first line that starts with '/', and the
 * lines after it, then rebuilds the text from those two components for both display and value.
 */
package com.torravio.uci.swift.fields;

/**
 * SWIFT field 50K split into an account line starting with '/' and the
 * following lines.
 */
public class Field50K extends com.prowidesoftware.swift.model.field.Field50K {

    public Field50K() {
        super();
    }

    public Field50K(String pVal) {
        if (pVal.indexOf('/') == 0) {
            // For "/12345" followed by a line break and "JOHN DOE", the account is "12345" and
            // component 2 is "JOHN DOE" once trim drops the leading break; a value not starting
            // with '/' sets neither component.
            String cta = (pVal.indexOf('\n') > 0) ? pVal.substring(1, pVal.indexOf('\n')) : pVal.substring(1);
            this.setComponent1(cta.trim());
            if (pVal.indexOf('\n') > 0) {
                this.setComponent2(pVal.substring(pVal.indexOf('\n')).trim());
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
