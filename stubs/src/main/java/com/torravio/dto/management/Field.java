// Stand-in for the core banking framework's Field (outside code that cannot be had).
package com.torravio.dto.management;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Field implements DetailField {
    private static final long serialVersionUID = 1L;

    private String name;
    private String alias;
    private Object value;
    private Object oldValue;
    private FieldType type;

    public Field(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }
    public Object getValue() { return value; }
    public void setValue(Object value) { this.value = value; }
    public Object getOldValue() { return oldValue; }
    public void setOldValue(Object oldValue) { this.oldValue = oldValue; }
    public FieldType getType() { return type; }
    public void setType(FieldType type) { this.type = type; }

    public String getStringValue() {
        return value == null ? null : value.toString();
    }

    // Null for a null or blank value; a non-numeric value throws NumberFormatException.
    public Integer getIntegerValue() {
        if (value == null || value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        String s = value.toString().trim();
        return s.isEmpty() ? null : Integer.valueOf(s);
    }

    // Dates come back as dd-MM-yyyy text (day, month, year: the order the callers split); any other value as its own text.
    public String getDateValue() {
        if (value instanceof Date) {
            return new SimpleDateFormat("dd-MM-yyyy").format((Date) value);
        }
        return getStringValue();
    }

    Field copy() {
        Field f = new Field(name, value);
        f.alias = alias;
        f.oldValue = oldValue;
        f.type = type;
        return f;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
