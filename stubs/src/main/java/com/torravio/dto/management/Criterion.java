// Stand-in for the core banking framework's Criterion (outside code that cannot be had).
package com.torravio.dto.management;

public class Criterion implements DetailField {
    private static final long serialVersionUID = 1L;

    private String name;
    private String alias;
    private Object value;
    private String condition;

    public Criterion(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }
    public Object getValue() { return value; }
    public void setValue(Object value) { this.value = value; }
    public String getCondition() { return condition; }
    public void setCondition(String condition) { this.condition = condition; }

    Criterion copy() {
        Criterion c = new Criterion(name, value);
        c.alias = alias;
        c.condition = condition;
        return c;
    }
}
