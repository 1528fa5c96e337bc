package com.torravio.uci.swift.fields;

/**
 * SWIFT field 33B whose display value joins its first two components.
 */
public class Field33B extends com.prowidesoftware.swift.model.field.Field33B {

    public Field33B() {
        super();
    }

    public Field33B(String pVal) {
        super(pVal);
    }

    /**
     * Nulls become empty strings. For example, components "USD" and "1500,00" give "USD1500,00".
     */
    @Override
    public String getValueDisplay() {
        String comp1, comp2;
        comp1 = super.getComponent1();
        comp2 = super.getComponent2();
        return (comp1==null?"":comp1)+(comp2==null?"":comp2);
    }

}
