// Stand-in for the core banking framework's Record (outside code that cannot be had).
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Record implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer number;
    private final List<Field> fields = new ArrayList<Field>();

    public Record() {
    }

    public Record(Integer number) {
        this.number = number;
    }

    public Integer getNumber() { return number; }
    public void setNumber(Integer number) { this.number = number; }
    public List<Field> getFields() { return fields; }

    public void addField(Field field) {
        fields.add(field);
    }

    public Field findFieldByName(String name) {
        for (Field f : fields) {
            if (f.getName() != null && f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    public Field findFieldByNameCreate(String name) {
        Field f = findFieldByName(name);
        if (f == null) {
            f = new Field(name, null);
            fields.add(f);
        }
        return f;
    }

    public void setValue(String name, Object value) {
        findFieldByNameCreate(name).setValue(value);
    }

    // A copy with copies of the fields (the values themselves are shared).
    public Record cloneMe() {
        Record r = new Record(number);
        for (Field f : fields) {
            r.fields.add(f.copy());
        }
        return r;
    }
}
