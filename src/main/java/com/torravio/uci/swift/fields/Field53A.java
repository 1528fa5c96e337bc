package com.torravio.uci.swift.fields;

/**
 * SWIFT field 53A whose display value is its first component.
 */
public class Field53A extends com.prowidesoftware.swift.model.field.Field53A {

    public Field53A() {
        super();
    }

    public Field53A(String pVal) {
        super(pVal);
    }

    /**
     * Display value is component 1 alone; any other component is not shown.
     */
    @Override
    public String getValueDisplay() {
        return super.getComponent1();
    }

}
