// Stand-in for the core banking framework's DetailField (outside code that cannot be had).
package com.torravio.dto.management;

import java.io.Serializable;

public interface DetailField extends Serializable {
    String getName();
    String getAlias();
    Object getValue();
    void setValue(Object value);
}
