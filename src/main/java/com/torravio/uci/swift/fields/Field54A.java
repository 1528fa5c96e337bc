package com.torravio.uci.swift.fields;

/**
 * SWIFT field 54A whose display value is its first component.
 */
public class Field54A extends com.prowidesoftware.swift.model.field.Field54A {

    public Field54A() {
        super();
    }

    public Field54A(String pVal) {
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
