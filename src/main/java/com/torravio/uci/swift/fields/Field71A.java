package com.torravio.uci.swift.fields;

/**
 * SWIFT field 71A (details of charges) whose display value is its first
 * component.
 */
public class Field71A extends com.prowidesoftware.swift.model.field.Field71A {

    /**
     * Charge-bearer codes: BEN beneficiary, OUR ordering customer, SHA shared.
     */
    public static final String BENEFICIARY = "BEN";
    public static final String ORDENANT = "OUR";
    public static final String SHARED = "SHA";

    public Field71A() {
        super();
    }

    public Field71A(String pVal) {
        super(pVal);
    }


    /**
     * Display value is component 1 alone, which is the charge code.
     */
    @Override
    public String getValueDisplay() {
        return super.getComponent1();
    }

}
