package com.torravio.uci.swift.fields;

/**
 * SWIFT field 70 whose display value is its first component.
 */
public class Field70 extends com.prowidesoftware.swift.model.field.Field70 {

    public Field70() {
        super();
    }

    public Field70(String pVal) {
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
