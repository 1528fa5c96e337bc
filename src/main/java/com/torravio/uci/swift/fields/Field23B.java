package com.torravio.uci.swift.fields;

/**
 * SWIFT field 23B (bank operation code) whose display value is its first
 * component.
 */
public class Field23B extends com.prowidesoftware.swift.model.field.Field23B {

    /**
     * Bank operation codes accepted in field 23B, kept as their literal four-letter values.
     */
    public static final String CRED = "CRED";
    public static final String CRTS = "CRTS";
    public static final String SPAY = "SPAY";
    public static final String SPRI = "SPRI";
    public static final String SSTD = "SSTD";

    public Field23B() {
        super();
    }

    public Field23B(String pVal) {
        super(pVal);
    }

    /**
     * Display value is component 1 alone, so only the operation code is shown.
     */
    @Override
    public String getValueDisplay() {
        return super.getComponent1();
    }

}
