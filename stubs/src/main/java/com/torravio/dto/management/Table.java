// Stand-in for the core banking framework's Table (outside code that cannot be had).
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Table implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String alias;
    private boolean financial;
    private boolean readonly;
    private boolean special;
    private int iBloque;
    private final List<Criterion> criteria = new ArrayList<Criterion>();
    private final List<Record> records = new ArrayList<Record>();

    public Table(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() { return name; }
    public String getAlias() { return alias; }
    public boolean isFinancial() { return financial; }
    public void setFinancial(boolean financial) { this.financial = financial; }
    public boolean isReadonly() { return readonly; }
    public void setReadonly(boolean readonly) { this.readonly = readonly; }
    public boolean isSpecial() { return special; }
    public void setSpecial(boolean special) { this.special = special; }
    public int getIBloque() { return iBloque; }
    public void setIBloque(int iBloque) { this.iBloque = iBloque; }

    // The table name when the alias is this table's own alias (or its name); otherwise null.
    public String getTableNameByAlias(String pAlias) {
        if (pAlias != null && (pAlias.equals(alias) || pAlias.equals(name))) {
            return name;
        }
        return null;
    }

    public List<Criterion> getCriteria() { return criteria; }

    public void addCriterion(Criterion criterion) {
        criteria.add(criterion);
    }

    public Criterion findCriterionByName(String pName) {
        for (Criterion c : criteria) {
            if (c.getName() != null && c.getName().equals(pName)) {
                return c;
            }
        }
        return null;
    }

    public List<Record> getRecords() { return records; }

    public int getRecordCount() { return records.size(); }

    public void addRecord(Record record) {
        records.add(record);
    }

    public Record findRecordByNumber(Integer number) {
        for (Record r : records) {
            if (r.getNumber() != null && r.getNumber().equals(number)) {
                return r;
            }
        }
        return null;
    }

    public void clearRecords() {
        records.clear();
    }

    // Drops records that have no field with a non-blank value.
    public void clearEmptyRecords() {
        for (Iterator<Record> it = records.iterator(); it.hasNext();) {
            boolean empty = true;
            for (Field f : it.next().getFields()) {
                if (f.getValue() != null && f.getValue().toString().trim().length() > 0) {
                    empty = false;
                    break;
                }
            }
            if (empty) {
                it.remove();
            }
        }
    }

    Table copy() {
        Table t = new Table(name, alias);
        t.financial = financial;
        t.readonly = readonly;
        t.special = special;
        t.iBloque = iBloque;
        for (Criterion c : criteria) {
            t.criteria.add(c.copy());
        }
        for (Record r : records) {
            t.records.add(r.cloneMe());
        }
        return t;
    }
}
