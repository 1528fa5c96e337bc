/*
 * Reads field 57A text either as an account line plus following lines or as a plain party value,
 * and joins the set components back into line-separated text that both display and value return.
 */
package com.torravio.uci.swift.fields;

/**
 * SWIFT field 57A built either from an account line starting with '/' and the
 * following lines, or from a plain value.
 */
public class Field57A extends com.prowidesoftware.swift.model.field.Field57A {

    public Field57A() {
        super();
    }

    public Field57A(String pVal) {
        // With a leading '/', "/999" followed by a line break and "BANK X" yields account "999"
        // and component 2 "BANK X", since trim removes the break kept by substring.
        if (pVal.indexOf('/') == 0) {
            String cta = (pVal.indexOf('\n') > 0) ? pVal.substring(1, pVal.indexOf('\n')) : pVal.substring(1);
            this.setComponent1(cta.trim());
            if (pVal.indexOf('\n') > 0) {
                this.setComponent2(pVal.substring(pVal.indexOf('\n')).trim());
            }
        } else {
            // Otherwise component 3 holds the whole trimmed value and any text after the first
            // line break is also copied into component 2.
            this.setComponent3(pVal.trim());
            if (pVal.indexOf('\n') >= 0) {
                this.setComponent2(pVal.substring(pVal.indexOf('\n')).trim());
            }
        }
    }

    @Override
    public String getValueDisplay() {
        // Components are appended in order 1, 2, 3, with '/' restored before the account and a
        // line break inserted only after earlier output.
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
        if (this.getComponent3() != null) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(this.getComponent3());
        }
        return sb.toString();
    }

    @Override
    public String getValue() {
        return this.getValueDisplay();
    }

}
