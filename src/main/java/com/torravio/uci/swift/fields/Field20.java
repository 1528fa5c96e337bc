package com.torravio.uci.swift.fields;

/**
 * SWIFT field 20 whose display value is its first component.
 */
public class Field20 extends com.prowidesoftware.swift.model.field.Field20 {

    public Field20() {
        super();
    }

    public Field20(String pVal) {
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
