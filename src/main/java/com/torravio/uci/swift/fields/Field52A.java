/*
 * Parses field 52A text into an account, following lines and a plain party value, and joins
 * whichever of those components are set back into line-separated text used as both display and
 * value.
 */
package com.torravio.uci.swift.fields;

/**
 * SWIFT field 52A built either from an account line starting with '/' and the
 * following lines, or from a plain value.
 */
public class Field52A extends com.prowidesoftware.swift.model.field.Field52A {

    public Field52A() {
        super();
    }

    public Field52A(String pVal) {
        // A leading '/' marks an account line: the text after the slash up to the first line break
        // becomes component 1, and the trimmed remainder becomes component 2.
        if (pVal.indexOf('/') == 0) {
            String cta = (pVal.indexOf('\n') > 0) ? pVal.substring(1, pVal.indexOf('\n')) : pVal.substring(1);
            this.setComponent1(cta.trim());
            if (pVal.indexOf('\n') > 0) {
                this.setComponent2(pVal.substring(pVal.indexOf('\n')).trim());
            }
        } else {
            // Without a leading '/', component 3 takes the whole trimmed value, and any text from
            // the first line break onward is also stored as component 2.
            this.setComponent3(pVal.trim());
            if (pVal.indexOf('\n') >= 0) {
                this.setComponent2(pVal.substring(pVal.indexOf('\n')).trim());
            }
        }
    }

    @Override
    public String getValueDisplay() {
        // Output order is the account with its '/' restored, then component 2, then component 3,
        // with a line break only between parts that are set; account 12345 and line BANK give
        // "/12345", a line break, then "BANK".
        final StringBuffer sb = new StringBuffer();
        if (this.getComponent1() != null) {
            sb.append('/').append(this.getComponent1());
        }
        if (this.getComponent2() != null) {
            if (sb != null && sb.length() > 0) {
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
